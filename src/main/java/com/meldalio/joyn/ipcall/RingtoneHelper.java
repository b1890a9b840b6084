/*
 * Plays the local call sounds. Outgoing calls get a looping calling tone from a raw resource on
 * the voice-call stream. Incoming calls get the default ringtone, looping on the ring stream, plus
 * repeating vibration. Each playback stops any previous sound first and starts a Timer that runs
 * RingtoneTimeoutTask. stopSound tears down the player, timer and vibration. The public methods
 * are synchronized, so the timer thread and callers cannot interleave these changes.
 */
package com.meldalio.joyn.ipcall;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.meldalio.joyn.R;

import java.util.Timer;
import timber.log.Timber;

public class RingtoneHelper {

	private AudioManager audioManager;
	private MediaPlayer mediaPlayer;
	private Vibrator vibrator;

	private boolean vibrating;

	private Context context;

	/**
	 * Non-null only while a player is active; it is replaced on every playback start.
	 */
	private Timer timeoutTimer;
	private long ringTimeout;
	private long callTimeout;

	public RingtoneHelper(Context context) {
		Timber.d("Construct");

		this.context = context;
		this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);

		// 60 * 1000 = 60000 ms, so both the calling and ringing timeouts are one minute.
		final long doubleMinuteTimeout = 60 * 1000;
		this.ringTimeout = doubleMinuteTimeout;
		this.callTimeout = doubleMinuteTimeout;
	}

	private void startTimeout(long timeoutMillies) {
		Timber.v("Start timeout timer with %1$s milliseconds", timeoutMillies);

		timeoutTimer = new Timer();
		// The task first runs after timeoutMillies, then repeats every 1 ms until stopSound
		// cancels the timer.
		timeoutTimer.schedule(new RingtoneTimeoutTask(this), timeoutMillies, 1);
	}

	/**
	 * Used only on setup failure. Exceptions from release are logged and swallowed.
	 */
	private void releasePlayer() {
		try {
			mediaPlayer.release();
		} catch (Exception e) {
			Timber.i(e, "Fail to release MediaPlayer");
		}
	}

	public final synchronized void playCalling() {
		// Stopping first tears down any earlier player, timer and vibration, so only one sound
		// runs.
		stopSound();

		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		// The gate reads the ring stream's volume, even though the tone itself plays on
		// STREAM_VOICE_CALL.
		if (currentVolume == 0) {
			Timber.d("Discard play 'Calling', Volume is 0");
			return;
		} else {
			Timber.d("Play 'Calling'");
		}

		mediaPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.phone_calling);
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// MediaPlayer leaves closing the descriptor to the caller, and it may be closed once
			// setDataSource returns.
			afd.close();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			mediaPlayer.setLooping(true);
			mediaPlayer.prepare();
			mediaPlayer.start();
			// The timeout is armed only after playback actually started.
			startTimeout(this.ringTimeout);
		} catch (Exception e) {
			Timber.i(e, "Media Player Error");
			releasePlayer();
		}
	}

	public final synchronized void startRing() {
		Timber.d("startRing");

		stopSound();

		// A muted ring stream skips only the sound. Vibration below is still decided by ringer
		// mode.
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		if (currentVolume == 0) {
			Timber.d("Discard play 'Ringing', Volume is 0");
		} else {
			Uri ringerUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			Timber.d("Play 'Ringing' from %s", ringerUri);

			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(context, ringerUri);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
				mediaPlayer.start();
				startTimeout(this.callTimeout);
			} catch (Exception e) {
				Timber.i(e, "Media Player Error");
				releasePlayer();
			}
		}

		Timber.d("vibrateRing");
		// No initial delay, then 1000 ms on and 1000 ms off. Repeat index 0 loops the whole
		// pattern until cancel().
		final long[] pattern = new long[]{0, 1000, 1000};
		boolean shouldVibrate = false;
		int ringerMode= audioManager.getRingerMode();
		// Normal and vibrate modes vibrate; silent mode does not.
		shouldVibrate = (ringerMode == AudioManager.RINGER_MODE_VIBRATE)
				|| (ringerMode == AudioManager.RINGER_MODE_NORMAL);
		if (shouldVibrate && vibrator != null) {
			vibrator.vibrate(pattern, 0);
			vibrating = true;
		}
	}

	public final synchronized void stopSound() {
		Timber.d("stopSound");

		if (mediaPlayer != null) {
			Timber.d("Stop Mediaplayer");
			mediaPlayer.release();
			mediaPlayer = null;

			// The timer is only cancelled when a player exists. Every timer is created right after
			// a player has started.
			if (timeoutTimer != null) {
				Timber.v("Stop timeout timer");
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
		}

		// The flag ensures cancel() is only called after vibrate() actually ran.
		if (vibrating) {
			Timber.d("Stop Vibrator");
			vibrator.cancel();
			vibrating = false;
		}
	}
}
