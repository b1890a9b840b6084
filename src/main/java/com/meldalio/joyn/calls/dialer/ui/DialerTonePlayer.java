/*
 * Plays keypad DTMF tones through a ToneGenerator on the DTMF stream. start must run before
 * playTone or stopPlaying: it stores the context, reads the system "DTMF tone when dialing"
 * setting into enabled, and creates the generator. release frees the generator and drops the
 * context. The generator is read or replaced only while lock is held, so a tone request that races
 * with release either uses a live generator or returns.
 */
package com.meldalio.joyn.calls.dialer.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.Settings;

import timber.log.Timber;

/**
 * Core dialer phone tone player supporting dual tone multi-frequency signaling.
 */
public class DialerTonePlayer {

    private final Object lock = new Object();
    private boolean enabled;
    private Context context;
    private ToneGenerator toneGenerator;

    public final void release() {
        synchronized (lock) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }
        context = null;
    }

    public void playTone(int tone, int durationMs) {
        if (!enabled) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // Silent and vibrate ringer modes mute keypad tones even when the setting is on.
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }
        synchronized (lock) {
            if (toneGenerator == null) {
                return;
            }
            toneGenerator.startTone(tone, durationMs);
        }
    }

    public final void start(Context context) {
        this.context = context;
        // A missing setting defaults to 1, so tones stay enabled unless the user turned them off.
        enabled = Settings.System.getInt(this.context.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
        synchronized (lock) {
            if (toneGenerator == null) {
                try {
                    AudioManager audioManager = (AudioManager) this.context
                            .getSystemService(Context.AUDIO_SERVICE);
                    // The current system volume as a percentage of its maximum; for example, level
                    // 5 of 7 gives 500 / 7 = 71. A zero maximum throws ArithmeticException, which
                    // the catch below also handles.
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) * 100
                            / audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
                    Timber.d("Set keypad volume to %d", volume);
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, volume);
                } catch (RuntimeException e) {
                    Timber.d(e, "Exception caught while creating local tone generator");
                    toneGenerator = null;
                }
            }
        }
    }

    public void stopPlaying() {
        if (!enabled) {
            return;
        }
        synchronized (lock) {
            if (toneGenerator == null) {
                return;
            }
            toneGenerator.stopTone();
        }
    }
}
