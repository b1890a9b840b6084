package com.meldalio.joyn.camera;

import android.hardware.Camera;

import com.meldalio.joyn.common.Resolution;

/**
 * Manages some of technical details required for video recording.
 */
public abstract class VideoRecorder {

    /** Used to monitor video recording process */
    public interface RecorderCallback {
        /** Will be called immediately after record starts */
        void onRecordingStarted();
        /** Will be invoked if limit on maximum video stream size has been reached */
        void onMaxFileSizeReached();
    }

    /** Configuration to use with video recorder */
    public static final class RecorderConfig {

        /** Preferred video bit rate (bits per second) */
        public int bitRate;

        /** Preferred video frame rate, frames per second */
        public int frameRate;

        /** Video MIME type */
        public String mimeType;

        /** Target frame width */
        public int width;

        /** Target frame height */
        public int height;

        /** <code>true</code> to turn on flash during recording */
        public boolean torchEnabled;
    }

    /** Path of the recorded video file. */
    protected String outputPath;

    /**
     * configure runs from this constructor, before subclass field initializers. Subclass fields
     * set in configure must therefore have no initializers, or they would be reset afterwards.
     */
    protected VideoRecorder(RecorderConfig config) {
        configure(config);
    }

    /**
     * Prepare video recorder for video shooting session.
     *
     * @param videoWidth Target frame width.
     * @param videoHeight Target frame height.
     * @param turnOnFlash <code>true</code> to turn on flash during recording.
     *
     * @return Ready-to-use video recorder.
     */
    public static VideoRecorder create(int videoWidth, int videoHeight, boolean turnOnFlash) {

        // Fixed defaults: H.264 ("video/avc"), 30 frames per second and 1,000,000 bits per second
        // (1 Mbit/s). Only the size and the torch come from the caller.
        RecorderConfig config = new RecorderConfig();
        config.mimeType = "video/avc";
        config.width = videoWidth;
        config.height = videoHeight;
        config.frameRate = 30;
        config.bitRate = 1000000;
        config.torchEnabled = turnOnFlash;

        return new MediaRecorderVideoRecorder(config);
    }

    public abstract Resolution getVideoSize();

    public final String getOutputPath() {
        return outputPath;
    }

    /**
     * Set callback which will be used to inform client code about current video recording state.
     *
     * @param callback Callback that will receive updates from recorder.
     * @param maxFileSize Maximum allowed size of recording file in kilobytes, or -1 for no limit.
     */
    public abstract void setCallback(RecorderCallback callback, int maxFileSize);

    /**
     * Start recording video. Can be called only when camera is opened, and preview started.
     *
     * @param camera Source of camera preview frames.
     * @param outputPath Path to mp4 file to save recorded video.
     * @param rotation Degrees by which output frames should be rotated.
     *
     * @see VideoRecorder#stop()
     */
    public abstract void start(Camera camera, String outputPath, int rotation);

    /** Stop video recording */
    public abstract void stop();

    /** Configure video recorder before using it */
    protected abstract void configure(RecorderConfig config);
}
