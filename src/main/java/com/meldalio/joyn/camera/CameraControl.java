package com.meldalio.joyn.camera;

import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;

import com.meldalio.joyn.camera.CameraProvider.CameraFacing;
import com.meldalio.joyn.camera.CameraProvider.FlashMode;
import com.meldalio.joyn.camera.CameraProvider.FocusMode;
import com.meldalio.joyn.common.Resolution;

/**
 * One camera as CameraProvider hands it out: the legacy CameraController or Camera2Controller.
 * A session is opened with a CameraSessionConfig, whose listeners hear about state changes,
 * frames, pictures and videos.
 */
public interface CameraControl {

    /**
     * Opens the camera the config names. Calling it while a camera is open is ignored.
     */
    void openCamera(@NonNull CameraSessionConfig sessionConfig);

    /**
     * Closes the open camera and reopens it with the given config.
     */
    void switchConfig(CameraSessionConfig sessionConfig);

    void closeCamera();

    /**
     * Frees the camera for good; the shared instance is replaced by the next open.
     */
    void release();

    /**
     * Draws the preview into the given texture instead of the config's preview view.
     */
    void setupPreview(SurfaceTexture surfaceTexture);

    void startPreview();

    void stopPreview();

    /**
     * Takes one JPEG, handed to the config's JpegFrameListener.
     */
    void takePicture();

    void startVideoRecording();

    /**
     * Stops the recording; a discarded video is deleted, a kept one reported to the config's
     * VideoRecordedListener.
     */
    void stopVideoRecording(boolean discard);

    /**
     * The maximum size of the next recordings in kilobytes, or -1 for no limit.
     */
    void setMaxFileSize(int maxFileSize);

    /**
     * Focuses on a point given in pixels of the preview view.
     */
    void focusOnPoint(int x, int y);

    void setFocusMode(FocusMode focusMode);

    /**
     * Switches to the next flash mode the camera supports and returns it, or null when the camera
     * is not ready.
     */
    FlashMode toggleFlashMode();

    @NonNull
    FlashMode getFlashMode();

    /**
     * Gives a frame buffer back to the camera when the config handles buffers externally.
     */
    void addPreviewBuffer(byte[] imageBuffer);

    /**
     * Whether the device has a camera with this facing.
     */
    boolean isCameraFacing(CameraFacing cameraFacing);

    CameraFacing getCameraFacing();

    boolean isReady();

    boolean isPreviewing();

    boolean hasConfig();

    boolean isMirroringPreview();

    Resolution getPreviewSize();

    /**
     * The size JPEG pictures are taken at.
     */
    Resolution getCaptureSize();

    Resolution getVideoSize();

    /**
     * The file the running recording is written to, or null when not recording.
     */
    String getVideoPath();

    /**
     * The display rotation, in degrees the preview has to turn back.
     */
    int getDisplayRotation();

    /**
     * The open camera's sensor orientation in degrees, or -1 when no camera is open.
     */
    int getSensorOrientation();
}
