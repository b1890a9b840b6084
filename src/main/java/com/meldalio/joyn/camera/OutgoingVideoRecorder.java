package com.meldalio.joyn.camera;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.meldalio.joyn.camera.ui.widget.OutgoingVideoPreview;
import com.meldalio.joyn.common.Resolution;

/**
 * Camera controller that passes frame data to its listener.
 */
public final class OutgoingVideoRecorder extends CameraController2 {

    /**
     * Listener type that receives raw frame data. The constructor takes this type, so the cast in
     * savePicture always succeeds.
     */
    public interface OutgoingVideoListener extends CameraController2.CaptureListener {

        /**
         * Pass frame data with actual video stream to listener.
         *
         * @param data Actual frame data in binary format.
         */
        void onFrameData(byte[] data);
    }

    /**
     * No-op implementations of listener interfaces.
     */
    public static abstract class OutgoingVideoRecorderBase extends CameraController2.NoOpCaptureListener implements OutgoingVideoListener { }

    public OutgoingVideoRecorder(Context context, OutgoingVideoListener listener, OutgoingVideoPreview preview) {
        super(context, listener, preview);
    }

    /**
     * Facing is always BACK in createSessionConfig, so there is no facing to save.
     */
    @Override
    protected void saveFacing(int cameraFacing) { }

    /**
     * Focus is fixed in createSessionConfig, so outside focus requests are ignored.
     */
    @Override
    public void focusOnPoint(int x, int y) { }

    @Override
    public void savePicture(byte[] pictureData) {
        ((OutgoingVideoListener) listener).onFrameData(pictureData);
    }

    @Override
    protected CameraControl createCameraManager() {
        // Gets the legacy camera with the application context rather than the caller's context.
        return CameraProvider.getLegacyCamera(context.getApplicationContext());
    }

    /**
     * Back camera with the display size as picture size and fixed focus
     */
    @Override
    @NonNull
    protected CameraSessionConfig.CameraSessionConfigBuilder createSessionConfig() {
        // Picture size is the display size in landscape orientation
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);

        // Display size is read in the current orientation, so it is turned to landscape before it
        // is used as the frame size.
        Resolution previewSize = new Resolution(size.x, size.y);
        previewSize.makeLandscape();

        CameraSessionConfig.CameraSessionConfigBuilder builder = new CameraSessionConfig.CameraSessionConfigBuilder(CameraProvider.CameraFacing.BACK, cameraStateListener);
        builder.previewView = preview.getTextureView();
        CameraSessionConfig.CameraSessionConfigBuilder frameBuilder = builder.setJpegFrameListener(frameListener, previewSize);
        frameBuilder.focusMode = CameraProvider.FocusMode.FIXED;
        return frameBuilder;
    }

    /**
     * Starts preview at once if the camera is ready, otherwise queues the start
     */
    @Override
    public void startPreview() {
        // If the camera is not ready, the start is queued in pendingTasks instead of being
        // dropped.
        if (cameraManager.isReady()) {
            cameraManager.startPreview();
        } else {
            pendingTasks.add(new DeferredStartTask(this));
        }
    }

    /**
     * Returns the focal length from the camera manager. This throws ClassCastException unless
     * cameraManager is a CameraController.
     */
    public final float getFocalLength() {
        return ((CameraController) cameraManager).getFocalLength();
    }
}
