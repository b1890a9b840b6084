package com.meldalio.joyn.common;

import android.media.MediaRecorder;

import com.brasavik.rcs.provider.settings.RcsSettings;
import timber.log.Timber;

/**
 * AMR or AAC audio recorder
 */
public final class AudioRecorder {

    private final RecorderConfig config;

    /**
     * Null before prepare and after any release. A new instance is built on every prepare.
     */
    private MediaRecorder recorder;
    private boolean prepared;

    private AudioRecorder(final RecorderConfig config) {
        this.config = config;
    }

    /**
     * Create audio recorder in accordance with profile
     *
     * @return an instance of {@link AudioRecorder}
     */
    public static AudioRecorder create() {
        boolean isUp = RcsSettings.getInstance().isUPProfileOrNewer();
        Timber.d("Creating audio recorder. isUpProfile? %s", isUp);

        // UP profile or newer records AMR-NB; older profiles record AAC in MPEG-4.
        return isUp ? createUpProfile() : createNonUp();
    }

    /**
     * Create audio recorder suitable for UP profile
     *
     * @return an instance of {@link AudioRecorder}
     */
    public static AudioRecorder createUpProfile() {
        RecorderConfig cfg = new RecorderConfig();
        cfg.encoder = MediaRecorder.AudioEncoder.AMR_NB;
        cfg.outputFormat = MediaRecorder.OutputFormat.AMR_NB;

        return new AudioRecorder(cfg);
    }

    /**
     * Create audio recorder suitable for Joyn profile
     *
     * @return an instance of {@link AudioRecorder}
     */
    private static AudioRecorder createNonUp() {
        RecorderConfig cfg = new RecorderConfig();
        cfg.encoder = MediaRecorder.AudioEncoder.AAC;
        cfg.outputFormat = MediaRecorder.OutputFormat.MPEG_4;

        return new AudioRecorder(cfg);
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
        }
        recorder = null;
    }

    public void start() throws Exception {
        // A recorder is usable only after a successful prepare.
        if (!prepared) {
            throw new RuntimeException("You must call AudioRecorder.prepare() first!");
        }

        try {
            recorder.start();
        } catch (Exception e) {
            Timber.i(e, "Fail to start recording");
            // Releasing on failure leaves recorder null. Then getAmplitude returns 0 and stop
            // returns early until prepare runs again.
            release();
            throw e;
        }
    }

    public void prepare(String outputFile) throws Exception {

        try {
            // The MediaRecorder call order is required: source, then format, then encoder and
            // output file, then prepare.
            release();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(config.outputFormat);
            recorder.setAudioEncoder(config.encoder);
            recorder.setOutputFile(outputFile);
            recorder.prepare();

            // Set only once prepare succeeds; any failure releases the recorder and rethrows.
            prepared = true;
        } catch (Exception e) {
            Timber.i(e, "Fail to prepare recording");
            release();
            throw e;
        }
    }

    public void stop() {
        if (!prepared) {
            return;
        }
        if (recorder == null) {
            return;
        }

        try {
            recorder.stop();
            // If stop throws, prepared stays true, but finally still releases the recorder. Each
            // recording needs a fresh prepare.
            prepared = false;
        } catch (Exception e) {
            Timber.i(e, "Fail to stop recorder");
        } finally {
            release();
        }
    }

    /**
     * Get the last maximum amplitude
     *
     * @return the maximum absolute amplitude measured since the last call, or 0 when called for the first time
     */
    public int getAmplitude() {
        // Returns 0 unless prepared and the recorder still exists.
        return prepared && recorder != null ? recorder.getMaxAmplitude() : 0;
    }

    public static final class RecorderConfig {
        public int outputFormat;
        public int encoder;
    }
}
