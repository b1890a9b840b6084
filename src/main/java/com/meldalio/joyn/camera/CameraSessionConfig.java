/*
 * Holds the settings for one camera session. They are filled in through the nested builder and
 * read by same-package camera code through package-private, non-final fields. The builder takes
 * the two required values, the camera facing and the state listener, in its constructor.
 * Everything else starts at a default: USER trigger, CONTINUOUS_PICTURE focus, flash allowed, and
 * no external buffer or rotation handling. Some setters change more than one field:
 * setJpegFrameListener also switches the capture mode to SINGLE, and enableExternalBufferHandling
 * also sets one buffer. build copies the builder's current values into a new config.
 */
package com.meldalio.joyn.camera;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalio.joyn.camera.ui.widget.CameraTextureView;
import com.meldalio.joyn.common.Resolution;

public final class CameraSessionConfig {

    /**
     * Receives the builder's captureMode: CaptureMode.SINGLE after setJpegFrameListener, otherwise
     * 0, which is neither SINGLE nor CONTINUOUS.
     */
    int flags;

    /**
     * Wanted camera to use.
     */
    @NonNull
    CameraProvider.CameraFacing camera;

    /**
     * Mandatory listener for being notified onto camera state changes.
     */
    @NonNull
    CameraProvider.CameraStateListener cameraStateListener;

    /**
     * Optional listener to be notified onto preview surface availability.
     */
    @Nullable
    CameraProvider.SurfaceAvailableListener surfaceAvailableListener;

    /**
     * Optional listener to be notified onto jpeg capture.
     */
    @Nullable
    CameraProvider.JpegFrameListener jpegFrameListener;

    /**
     * Wanted jpeg capture size used in conjunction with {@link CameraSessionConfig#jpegFrameListener}
     * when this last has been provided.
     */
    Resolution jpegCapturesSize;

    /**
     * Optional {@code CameraTextureView} where to show camera preview.
     */
    @Nullable
    CameraTextureView previewView;

    /**
     * When {@code true} the rotation of preview frames is not automatically handled.
     */
    boolean externalPreviewRotationHandling;

    /**
     * Optional wanted preview size.
     */
    @Nullable
    Resolution previewSize;

    /**
     * Optional listener to be notified onto each preview frame.
     */
    @Nullable
    CameraProvider.PreviewFrameListener previewFrameListener;

    /**
     * Wanted preview size to be provided by {@link CameraSessionConfig#previewFrameListener}.
     */
    Resolution previewFramesSize;

    /**
     * When {@code true} frame buffers are handled by the caller,
     * see {@link CameraSessionConfig#bufferCount}.
     */
    boolean externalBufferHandling;

    /**
     * Number of buffers used together with {@link CameraSessionConfig#externalBufferHandling}.
     */
    int bufferCount;

    /**
     * Optional listener to be notified onto video capture.
     */
    CameraProvider.VideoRecordedListener videoRecordedListener;

    /**
     * Desired focus mode camera usage.
     */
    @NonNull
    CameraProvider.FocusMode focusMode;

    /**
     * Optional listener to notify user defined focus requests.
     */
    @Nullable
    CameraProvider.TouchFocusListener touchFocusListener;

    /**
     * When {@code true} the flash is not used.
     */
    boolean disableFlash;

    /**
     * Camera session expected fps.
     */
    int fps;

    /**
     * Private, so instances come only from CameraSessionConfigBuilder.build. Primitive values are
     * copied, while listeners, views and Resolution objects are shared by reference with the
     * builder.
     */
    private CameraSessionConfig(final CameraSessionConfigBuilder builder) {
        this.camera = builder.camera;
        this.flags = builder.captureMode;
        this.captureTrigger = builder.captureTrigger;
        this.cameraStateListener = builder.cameraStateListener;
        this.previewFrameListener = builder.previewFrameListener;
        this.jpegFrameListener = builder.jpegFrameListener;
        this.previewView = builder.previewView;
        this.externalPreviewRotationHandling = builder.externalPreviewRotationHandling;
        this.surfaceAvailableListener = builder.surfaceAvailableListener;
        this.previewSize = builder.previewSize;
        this.previewFramesSize = builder.previewFramesSize;
        this.jpegCapturesSize = builder.jpegCapturesSize;
        this.externalBufferHandling = builder.externalBufferHandling;
        this.bufferCount = builder.bufferCount;
        this.videoRecordedListener = builder.videoRecordedListener;
        this.focusMode = builder.focusMode;
        this.touchFocusListener = builder.touchFocusListener;
        this.disableFlash = builder.disableFlash;
        this.fps = builder.fps;
    }

    /**
     * Puts one field per line for logging; listeners and views print through their own toString.
     */
    @Override
    public final String toString() {
        return "CameraSessionConfig{" +
                "camera=" + camera +
                ",\ncameraStateListener=" + cameraStateListener +
                ",\nsurfaceAvailableListener=" + surfaceAvailableListener +
                ",\njpegFrameListener=" + jpegFrameListener +
                ",\njpegCapturesSize=" + jpegCapturesSize +
                ",\npreviewView=" + previewView +
                ",\nexternalPreviewRotationHandling=" + externalPreviewRotationHandling +
                ",\npreviewSize=" + previewSize +
                ",\npreviewFrameListener=" + previewFrameListener +
                ",\npreviewFramesSize=" + previewFramesSize +
                ",\nexternalBufferHandling=" + externalBufferHandling +
                ",\nbufferCount=" + bufferCount +
                ",\nvideoRecordedListener=" + videoRecordedListener +
                ",\nfocusMode=" + focusMode +
                ",\ntouchFocusListener=" + touchFocusListener +
                ",\ndisableFlash=" + disableFlash +
                ",\nfps=" + fps +
                "\n}";
    }

    /**
     * Copied from the builder, where it starts as USER.
     */
    @NonNull
    CameraProvider.CaptureTrigger captureTrigger;

    /**
     * Setters return this so calls can be chained, and the same builder can build more than one
     * config.
     */
    public static final class CameraSessionConfigBuilder {
        CameraProvider.PreviewFrameListener previewFrameListener;
        CameraProvider.JpegFrameListener jpegFrameListener;
        CameraTextureView previewView;
        Resolution previewSize;
        Resolution previewFramesSize;
        Resolution jpegCapturesSize;
        /**
         * Stays 0 unless setJpegFrameListener sets it to CaptureMode.SINGLE.
         */
        int captureMode;
        /**
         * Stays 0 until enableExternalBufferHandling sets it to 1.
         */
        int bufferCount;
        /**
         * Stays 0 unless setFps is called.
         */
        int fps;
        CameraProvider.TouchFocusListener touchFocusListener;
        /**
         * Private, yet the enclosing class's constructor reads them, because Java lets outer and
         * nested classes reach each other's private members.
         */
        private CameraProvider.VideoRecordedListener videoRecordedListener;
        private CameraProvider.SurfaceAvailableListener surfaceAvailableListener;
        CameraProvider.CaptureTrigger captureTrigger = CameraProvider.CaptureTrigger.USER;
        boolean externalBufferHandling = false;
        boolean externalPreviewRotationHandling = false;
        private boolean disableFlash = false;
        CameraProvider.FocusMode focusMode = CameraProvider.FocusMode.CONTINUOUS_PICTURE;
        CameraProvider.CameraFacing camera;
        CameraProvider.CameraStateListener cameraStateListener;

        public CameraSessionConfigBuilder(@NonNull CameraProvider.CameraFacing camera,
                @NonNull CameraProvider.CameraStateListener cameraStateListener) {
            this.camera = camera;
            this.cameraStateListener = cameraStateListener;
        }

        /**
         * Turns on caller-managed buffers and sets bufferCount to 1 in the same call; calling it
         * twice leaves the same state.
         */
        public final CameraSessionConfigBuilder enableExternalBufferHandling() {
            externalBufferHandling = true;
            bufferCount = 1;
            return this;
        }

        /**
         * Stored as given, with no range check; 0 remains the value when this is never called.
         */
        public final CameraSessionConfigBuilder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        /**
         * Replaces the CONTINUOUS_PICTURE default; the argument is stored without a null check.
         */
        public final CameraSessionConfigBuilder setFocusMode(CameraProvider.FocusMode focusMode) {
            this.focusMode = focusMode;
            return this;
        }

        /**
         * Stores the listener together with its capture size and sets captureMode to
         * CaptureMode.SINGLE. It is the only setter that touches captureMode.
         */
        public final CameraSessionConfigBuilder setJpegFrameListener(
                @NonNull CameraProvider.JpegFrameListener jpegFrameListener,
                @NonNull Resolution jpegCapturesSize) {
            this.jpegCapturesSize = jpegCapturesSize;
            this.jpegFrameListener = jpegFrameListener;
            captureMode = CameraProvider.CaptureMode.SINGLE;
            return this;
        }

        /**
         * Sets the frame listener and the size its frames should have. previewSize, a separate
         * field, is left unchanged.
         */
        public final CameraSessionConfigBuilder setPreviewFrameListener(
                @NonNull CameraProvider.PreviewFrameListener previewFrameListener,
                @NonNull Resolution previewFramesSize) {
            this.previewFramesSize = previewFramesSize;
            this.previewFrameListener = previewFrameListener;
            return this;
        }

        public final CameraSessionConfigBuilder setSurfaceAvailableListener(
                @NonNull CameraProvider.SurfaceAvailableListener surfaceAvailableListener) {
            this.surfaceAvailableListener = surfaceAvailableListener;
            return this;
        }

        public final CameraSessionConfigBuilder setVideoRecordedListener(
                @NonNull CameraProvider.VideoRecordedListener videoRecordedListener) {
            this.videoRecordedListener = videoRecordedListener;
            return this;
        }

        public final CameraSessionConfigBuilder setPreviewView(@NonNull CameraTextureView previewView) {
            this.previewView = previewView;
            return this;
        }

        /**
         * One-way: once called, every config built afterwards has disableFlash set to true.
         */
        public final CameraSessionConfigBuilder disableFlash() {
            disableFlash = true;
            return this;
        }

        /**
         * Each call creates a new config from the builder's values at that moment, so later setter
         * calls do not reach configs already built.
         */
        public final CameraSessionConfig build() {
            return new CameraSessionConfig(this);
        }
    }

}
