package com.meldalio.joyn.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.meldalio.joyn.R;
import com.meldalio.joyn.camera.CameraProvider.CameraError;
import com.meldalio.joyn.camera.CameraProvider.CameraFacing;
import com.meldalio.joyn.camera.CameraProvider.CameraStateListener;
import com.meldalio.joyn.camera.CameraProvider.CaptureTrigger;
import com.meldalio.joyn.camera.CameraProvider.FlashMode;
import com.meldalio.joyn.camera.CameraProvider.FocusMode;
import com.meldalio.joyn.camera.ui.widget.CameraTextureView;
import com.meldalio.joyn.common.Resolution;
import com.meldalio.joyn.preferences.JoynPreferences;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import timber.log.Timber;

/**
 * Camera controller over the legacy android.hardware.Camera API, the one CameraProvider hands out
 * while the legacy camera is forced. Preview frames come as YV12, whose plane strides are the
 * ones SizeUtils and CameraFrame work out; pictures come as JPEG turned by the rotation
 * CameraOrientationListener keeps up to date. Camera callbacks arrive on the looper of the thread
 * that opened the camera.
 */
final class CameraController implements CameraControl {

    /**
     * STOPPED: no camera. OPENED: the camera is held and configured but has no preview surface
     * yet. READY: the preview surface is set, so preview can start.
     */
    enum State {
        STOPPED,
        OPENED,
        READY;

        final boolean isStopped() {
            return this == STOPPED;
        }
    }

    private final Context context;
    private final WindowManager windowManager;
    /**
     * Kept after close, so the facing of the last session stays known.
     */
    CameraSessionConfig config;
    Camera camera;
    State state = State.STOPPED;
    boolean previewing;
    /**
     * The device orientation rounded to a right angle, as CameraOrientationListener last applied
     * it; -1 until the first orientation event of a session.
     */
    int targetFps = -1;
    /**
     * Degrees the sensor image turns to stand upright: the JPEG rotation and the recording's
     * orientation hint.
     */
    int jpegRotation;
    Resolution previewSize;
    private Resolution pictureSize;
    VideoRecorder videoRecorder;
    /**
     * -1 means no size limit; otherwise kilobytes, passed on to the video recorder.
     */
    private int maxFileSize = -1;
    private int flashIndex;
    private int displayOrientation;
    /**
     * Facts of the open camera, filled when its id is looked up.
     */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private OrientationEventListener orientationListener;
    private TextureListener textureListener;

    /**
     * Like Camera2Controller, this writes the shared enum values, here the legacy parameter
     * strings.
     */
    CameraController(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        FlashMode.AUTO.parameterValue = Camera.Parameters.FLASH_MODE_AUTO;
        FlashMode.ON.parameterValue = Camera.Parameters.FLASH_MODE_ON;
        FlashMode.OFF.parameterValue = Camera.Parameters.FLASH_MODE_OFF;
        FocusMode.CONTINUOUS_PICTURE.parameterValue = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        FocusMode.CONTINUOUS_VIDEO.parameterValue = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        FocusMode.MANUAL_ONLY.parameterValue = Camera.Parameters.FOCUS_MODE_AUTO;
        FocusMode.FIXED.parameterValue = Camera.Parameters.FOCUS_MODE_INFINITY;
    }

    @Override
    public final void openCamera(@NonNull CameraSessionConfig sessionConfig) {
        if (!state.isStopped()) {
            Timber.d("Camera open called - Camera already open, ignoring..");
            return;
        }
        config = sessionConfig;
        Timber.d("Opening Camera! config -> %1s", sessionConfig);
        // A disabled flash forces OFF, index 2 of CameraProvider.flashModes; otherwise the last
        // toggled mode is restored.
        flashIndex = sessionConfig.disableFlash ? 2 : JoynPreferences.getIntPref(context, "pref_last_flash_mode", 0);
        targetFps = -1;

        int cameraId = findCamera(sessionConfig.camera);
        if (cameraId == -1) {
            reportError(CameraError.LENS_FACING_NONEXISTENT, "Camera with chosen lens facing not available", null);
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // Thrown when the camera is in use, disabled or the permission is missing.
            reportError(CameraError.ACCESS_DENIED, "Camera not accessible", e);
            return;
        }
        sessionConfig.camera.cameraId = cameraId;
        sessionConfig.camera.orientation = cameraInfo.orientation;
        // Until the first orientation event the device counts as upright.
        jpegRotation = cameraInfo.orientation;
        state = State.OPENED;
        try {
            configure();
        } catch (RuntimeException e) {
            reportError(CameraError.CONFIG_ISSUE, "Camera parameters not accepted", e);
            return;
        }
        orientationListener = new CameraOrientationListener(this, context);
        orientationListener.enable();

        CameraTextureView previewView = sessionConfig.previewView;
        if (previewView == null) {
            // Frames only: the preview goes to a texture nobody shows.
            setupPreview(new SurfaceTexture(0));
            return;
        }
        // The listener stays for the whole session: a surface that comes back after being
        // destroyed is set up again.
        textureListener = new TextureListener(this);
        previewView.addListener(textureListener);
        if (previewView.isAvailable()) {
            openCamera(previewView.getSurfaceTexture());
        }
    }

    /**
     * The legacy facing constants are the facings' own ids: back 0, front 1. Leaves the facts of
     * the camera found in cameraInfo.
     */
    private int findCamera(CameraFacing facing) {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing.getCameraId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The picture size comes first because the preview is chosen with its aspect ratio, unless
     * the config asks for preview frames of a given size.
     */
    private void configure() {
        Camera.Parameters parameters = camera.getParameters();

        if (config.jpegCapturesSize != null) {
            Resolution[] pictureSizes = Resolution.fromLegacyCameraSizes(
                    parameters.getSupportedPictureSizes().toArray(new Camera.Size[0]));
            if (config.jpegCapturesSize.equals(CameraProvider.MAX_SIZE)) {
                pictureSize = Collections.max(Arrays.asList(pictureSizes), new SizeUtils.CompareSizesByArea());
            } else if (SizeUtils.isSupported(pictureSizes, config.jpegCapturesSize)) {
                pictureSize = config.jpegCapturesSize;
            } else {
                pictureSize = SizeUtils.chooseClosestSize(pictureSizes, config.jpegCapturesSize);
            }
            parameters.setPictureSize(pictureSize.getWidth(), pictureSize.getHeight());
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setRotation(jpegRotation);
        }

        Resolution[] previewSizes = Resolution.fromLegacyCameraSizes(
                parameters.getSupportedPreviewSizes().toArray(new Camera.Size[0]));
        if (config.previewFramesSize != null) {
            // The legacy camera delivers frames at the preview size.
            previewSize = SizeUtils.isSupported(previewSizes, config.previewFramesSize)
                    ? config.previewFramesSize
                    : SizeUtils.chooseClosestSize(previewSizes, config.previewFramesSize);
        } else {
            // Sizes are compared in sensor orientation, which is landscape.
            Point screenSize = new Point();
            windowManager.getDefaultDisplay().getSize(screenSize);
            Resolution maxSize = new Resolution(screenSize.x, screenSize.y);
            maxSize.makeLandscape();
            Resolution target = config.previewSize;
            if (target == null) {
                CameraTextureView view = config.previewView;
                target = view != null && view.getWidth() > 0 && view.getHeight() > 0
                        ? new Resolution(view.getWidth(), view.getHeight())
                        : maxSize.copy();
                target.makeLandscape();
            }
            previewSize = SizeUtils.chooseOptimalSize(previewSizes, target, maxSize,
                    pictureSize != null ? pictureSize : target);
        }
        parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
        parameters.setPreviewFormat(ImageFormat.YV12);
        applyFps(parameters, config.fps);
        applyFocusMode(parameters, config.focusMode);
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(getFlashMode().parameterValue)) {
            parameters.setFlashMode(getFlashMode().parameterValue);
        }
        camera.setParameters(parameters);
        updateDisplayOrientation();

        if (config.previewFrameListener != null) {
            PreviewFrameListener frameListener = new PreviewFrameListener(this);
            if (config.externalBufferHandling) {
                // The camera fills only the buffers it was given; the listener's user hands each
                // one back through addPreviewBuffer when done with it.
                int bufferSize = SizeUtils.getYuvBufferSize(previewSize);
                for (int i = 0; i < config.bufferCount; i++) {
                    camera.addCallbackBuffer(new byte[bufferSize]);
                }
                camera.setPreviewCallbackWithBuffer(frameListener);
            } else {
                camera.setPreviewCallback(frameListener);
            }
        }
    }

    /**
     * Picks the narrowest supported range holding the wanted rate; 0 keeps the camera's default.
     */
    private static void applyFps(Camera.Parameters parameters, int fps) {
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (fps <= 0 || ranges == null) {
            return;
        }
        int wanted = fps * 1000;
        int[] chosen = null;
        for (int[] range : ranges) {
            int min = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            int max = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            if (min <= wanted && wanted <= max && (chosen == null
                    || max - min < chosen[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - chosen[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])) {
                chosen = range;
            }
        }
        if (chosen != null) {
            parameters.setPreviewFpsRange(chosen[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], chosen[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
    }

    /**
     * A mode the camera does not support leaves its current focus mode.
     */
    private static void applyFocusMode(Camera.Parameters parameters, FocusMode focusMode) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(focusMode.parameterValue)) {
            parameters.setFocusMode(focusMode.parameterValue);
        }
    }

    /**
     * The view's surface is there. With a surface listener set it goes to that listener, whose
     * renderer hands its own input texture back through setupPreview; otherwise the camera draws
     * straight into it.
     */
    final void openCamera(SurfaceTexture surfaceTexture) {
        if (state.isStopped()) {
            Timber.d("Trying to setup surface but camera is closed, ignoring..");
            return;
        }
        if (config.surfaceAvailableListener != null) {
            config.surfaceAvailableListener.onSurfaceAvailable(surfaceTexture);
        } else {
            setupPreview(surfaceTexture);
        }
    }

    /**
     * The camera counts as opened for the listener once it has a surface to draw on.
     */
    @Override
    public final void setupPreview(SurfaceTexture surfaceTexture) {
        if (state.isStopped()) {
            Timber.d("Trying to setup preview but camera is closed, ignoring..");
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            reportError(CameraError.PREVIEW_SURFACE_ISSUE, "Preview surface not usable", e);
            return;
        }
        state = State.READY;
        config.cameraStateListener.onCameraOpened(config.camera);
    }

    /**
     * Turns the preview to match the display. The front camera's preview is mirrored, so its
     * turn is taken back the other way. Skipped when the config handles rotation itself.
     */
    final void updateDisplayOrientation() {
        if (camera == null || config.externalPreviewRotationHandling) {
            return;
        }
        int degrees = (360 - getDisplayRotation()) % 360;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (360 - (cameraInfo.orientation + degrees) % 360) % 360;
        } else {
            displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(displayOrientation);
    }

    /**
     * The failing session's facing, trigger and listener are read before closing; the listener is
     * told after the camera is closed.
     */
    final void reportError(CameraError error, @NonNull String msg, @Nullable Throwable t) {
        if (t != null) {
            Timber.i(t, msg);
        } else {
            Timber.e(msg);
        }
        CameraFacing cameraFacing = config.camera;
        CaptureTrigger captureTrigger = config.captureTrigger;
        CameraStateListener stateListener = config.cameraStateListener;
        closeCamera();
        stateListener.onCameraError(cameraFacing, error, captureTrigger);
    }

    @Override
    public final void startPreview() {
        if (state != State.READY) {
            Timber.d("Start preview called, but camera is not ready, ignoring..");
            return;
        }
        if (previewing) {
            Timber.d("Start preview called, but already running, ignoring..");
            return;
        }
        Timber.d("Starting preview..");
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            reportError(CameraError.PREVIEW_SURFACE_ISSUE, "Preview could not be started", e);
            return;
        }
        previewing = true;
    }

    @Override
    public final void stopPreview() {
        if (!previewing) {
            Timber.w("Stop preview called, preview not running, ignoring..");
            return;
        }
        Timber.d("Stopping preview..");
        camera.stopPreview();
        previewing = false;
    }

    /**
     * The legacy camera stops its preview to take the picture; whoever receives the JPEG starts it
     * again when wanted.
     */
    @Override
    public final void takePicture() {
        if (!previewing) {
            Timber.d("takePicture called, but preview is not running, ignoring..");
            return;
        }
        Timber.d("Taking picture.. Size: %s", pictureSize);
        previewing = false;
        camera.takePicture(null, null, new PictureCallback(this));
    }

    /**
     * Records to a file of its own in the video folder, so a recording ended by the size limit is
     * already in place.
     */
    @Override
    public final void startVideoRecording() {
        if (!previewing) {
            Timber.d("Trying to start Recording video but preview is not running, ignoring..");
            return;
        }
        releaseVideoRecorder();
        File directory = new File(CameraProvider.getVideoDirectory());
        if (!directory.isDirectory() && !directory.mkdirs()) {
            Timber.w("Unable to create video folder %s", directory);
        }
        File video = new File(directory, String.format("cam_video_%s.mp4", CameraProvider.timestampFormat.format(new Date())));
        videoRecorder = VideoRecorder.create(previewSize.getWidth(), previewSize.getHeight(), getFlashMode() == FlashMode.ON);
        videoRecorder.setCallback(new RecordingStateListener(this), maxFileSize);
        try {
            videoRecorder.start(camera, video.getPath(), jpegRotation);
        } catch (RuntimeException e) {
            Timber.d(e, "Error trying to start recording video");
            Toast.makeText(context, R.string.video_recording_failed, Toast.LENGTH_SHORT).show();
            videoRecorder = null;
        }
    }

    @Override
    public final void stopVideoRecording(boolean discard) {
        VideoRecorder recorder = videoRecorder;
        if (recorder == null) {
            Timber.d("Stop recording called, but camera is not recording, ignoring..");
            return;
        }
        videoRecorder = null;
        File video = new File(recorder.getOutputPath());
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopping fails when nothing usable was recorded.
            Timber.d(e, "Error while trying to stop media recorder");
            video.delete();
            if (config.videoRecordedListener != null) {
                config.videoRecordedListener.onVideoRecorded(null);
            }
            return;
        }
        if (discard) {
            video.delete();
        } else if (config.videoRecordedListener != null) {
            config.videoRecordedListener.onVideoRecorded(Uri.parse(video.getPath()));
        }
    }

    /**
     * Ends a recorder still held after the size limit stopped its recording.
     */
    private void releaseVideoRecorder() {
        if (videoRecorder != null) {
            try {
                videoRecorder.stop();
            } catch (RuntimeException e) {
                Timber.d(e, "Video recorder already stopped");
            }
            videoRecorder = null;
        }
    }

    @Override
    public final void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /**
     * Maps the point from view pixels to the camera's -1000..1000 focus space by taking back the
     * preview's mirror and turn, then focuses on a square around it.
     */
    @Override
    public final void focusOnPoint(int x, int y) {
        if (!previewing || config.previewView == null) {
            Timber.d("Trying to apply focus to a touched area when preview is not running, ignoring..");
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (parameters.getMaxNumFocusAreas() == 0 || focusModes == null
                || !focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            Timber.w("Focus areas not supported, cant focus..");
            return;
        }
        int viewWidth = config.previewView.getWidth();
        int viewHeight = config.previewView.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(config.camera == CameraFacing.FRONT ? -1f : 1f, 1f);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
        Matrix viewToCamera = new Matrix();
        matrix.invert(viewToCamera);
        float[] point = {x, y};
        viewToCamera.mapPoints(point);
        // Example: the centre of the view maps to (0, 0) and gives the area -100..100 both ways.
        int centerX = Math.round(point[0]);
        int centerY = Math.round(point[1]);
        Rect area = new Rect(clampFocus(centerX - 100), clampFocus(centerY - 100),
                clampFocus(centerX + 100), clampFocus(centerY + 100));
        parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        try {
            camera.cancelAutoFocus();
            camera.setParameters(parameters);
            camera.autoFocus(new FocusCallback(this));
        } catch (RuntimeException e) {
            Timber.d(e, "Error trying to apply focus by touch");
            if (config.touchFocusListener != null) {
                config.touchFocusListener.onTouchFocus(false);
            }
        }
    }

    private static int clampFocus(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    @Override
    public final void setFocusMode(FocusMode focusMode) {
        if (state.isStopped()) {
            return;
        }
        config.focusMode = focusMode;
        Camera.Parameters parameters = camera.getParameters();
        applyFocusMode(parameters, focusMode);
        // A touch focus leaves its areas and auto mode behind; they go with it.
        camera.cancelAutoFocus();
        parameters.setFocusAreas(null);
        camera.setParameters(parameters);
    }

    /**
     * Tries the following modes in order, wrapping around, and keeps the first the camera
     * supports; the chosen index is saved as a preference. A camera without flash keeps its mode.
     */
    @Override
    public final FlashMode toggleFlashMode() {
        if (state.isStopped()) {
            return null;
        }
        FlashMode currentFlashMode = getFlashMode();
        Camera.Parameters parameters = camera.getParameters();
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (config.disableFlash || supportedFlashModes == null) {
            return currentFlashMode;
        }
        for (int i = 0; i < CameraProvider.flashModes.length; i++) {
            int newIndex = (flashIndex + i + 1) % CameraProvider.flashModes.length;
            if (supportedFlashModes.contains(CameraProvider.flashModes[newIndex].parameterValue)) {
                flashIndex = newIndex;
                JoynPreferences.putIntPref(context, "pref_last_flash_mode", flashIndex);
                break;
            }
        }
        parameters.setFlashMode(getFlashMode().parameterValue);
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Timber.d(e, "Error while trying to change camera flash");
            return currentFlashMode;
        }
        return getFlashMode();
    }

    @Override
    @NonNull
    public final FlashMode getFlashMode() {
        return CameraProvider.flashModes[flashIndex];
    }

    @Override
    public final void addPreviewBuffer(byte[] imageBuffer) {
        if (imageBuffer == null) {
            return;
        }
        if (camera == null || !config.externalBufferHandling) {
            Timber.w("Buffer given to camera not configured, or configured to handle buffers itself..");
            return;
        }
        camera.addCallbackBuffer(imageBuffer);
    }

    @Override
    public final boolean isCameraFacing(CameraFacing cameraFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing.getCameraId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void switchConfig(CameraSessionConfig sessionConfig) {
        closeCamera();
        openCamera(sessionConfig);
    }

    @Override
    public final void closeCamera() {
        if (state.isStopped()) {
            Timber.d("Close camera called - already closed, ignoring..");
            return;
        }
        Timber.d("Closing camera..");
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        if (textureListener != null) {
            config.previewView.removeListener(textureListener);
            textureListener = null;
        }
        releaseVideoRecorder();
        if (previewing) {
            stopPreview();
        }
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;
        state = State.STOPPED;
        config.cameraStateListener.onCameraClosed(config.camera);
    }

    @Override
    public final void release() {
        closeCamera();
    }

    /**
     * Used to work out the panorama's field of view.
     */
    final float getFocalLength() {
        if (camera == null) {
            throw new IllegalStateException("Camera is not open");
        }
        return camera.getParameters().getFocalLength();
    }

    @Override
    public final CameraFacing getCameraFacing() {
        return config != null ? config.camera : null;
    }

    @Override
    public final boolean isReady() {
        return state == State.READY;
    }

    @Override
    public final boolean isPreviewing() {
        return previewing;
    }

    @Override
    public final boolean hasConfig() {
        return config != null;
    }

    @Override
    public final boolean isMirroringPreview() {
        return config != null && config.camera == CameraFacing.FRONT;
    }

    @Override
    public final Resolution getPreviewSize() {
        return previewSize != null ? previewSize.copy() : null;
    }

    @Override
    public final Resolution getCaptureSize() {
        return pictureSize != null ? pictureSize.copy() : null;
    }

    @Override
    public final Resolution getVideoSize() {
        Resolution videoSize = videoRecorder != null ? videoRecorder.getVideoSize() : null;
        return videoSize != null ? videoSize : getPreviewSize();
    }

    @Override
    public final String getVideoPath() {
        return videoRecorder != null ? videoRecorder.getOutputPath() : null;
    }

    @Override
    public final int getDisplayRotation() {
        int displayRotation = windowManager.getDefaultDisplay().getRotation();
        switch (displayRotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 270;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 90;
            default:
                throw new RuntimeException("Current device rotation unknown, " + displayRotation);
        }
    }

    @Override
    public final int getSensorOrientation() {
        return camera != null ? cameraInfo.orientation : -1;
    }

    /**
     * Hands the JPEG bytes to the session's listener.
     */
    private static final class PictureCallback implements Camera.PictureCallback {
        final CameraController owner;

        PictureCallback(CameraController owner) {
            this.owner = owner;
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (owner.config.jpegFrameListener != null) {
                owner.config.jpegFrameListener.onJpegFrame(data);
            }
        }
    }

    /**
     * Like Camera2Controller, the focus mode stays MANUAL_ONLY after a touch focus.
     */
    private static final class FocusCallback implements Camera.AutoFocusCallback {
        final CameraController owner;

        FocusCallback(CameraController owner) {
            this.owner = owner;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            owner.config.focusMode = FocusMode.MANUAL_ONLY;
            if (owner.config.touchFocusListener != null) {
                owner.config.touchFocusListener.onTouchFocus(success);
            }
        }
    }
}
