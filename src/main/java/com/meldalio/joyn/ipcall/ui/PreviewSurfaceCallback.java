/*
 * Restarts the camera session when the outgoing preview's texture returns after being destroyed
 * while the camera is not previewing. frameReady is set by a destroy and cleared by the restart. A
 * restart therefore happens only after a destroy, and only once until the next destroy, using the
 * current camera at the controller's videoSize.
 */
package com.meldalio.joyn.ipcall.ui;

import android.graphics.SurfaceTexture;

import com.meldalio.joyn.camera.SimpleTextureListener;

final class PreviewSurfaceCallback extends SimpleTextureListener {

    final IpCallVideoController controller;
    private boolean frameReady = false;

    PreviewSurfaceCallback(IpCallVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onSurfaceTextureDestroyed2(SurfaceTexture surface) {
        frameReady = true;
    }

    @Override
    public final void onSurfaceTextureAvailable2(SurfaceTexture surface, int width, int height) {
        // Applies only when the camera is not previewing. The first availability is skipped because
        // frameReady starts false.
        if (!controller.cameraPreview.isPreviewing()) {
            if (!frameReady) {
                return;
            }
            frameReady = false;
            controller.cameraPreview.stop();
            controller.cameraPreview.start(controller.cameraPreview.getCurrentCamera(), controller.videoSize);
        }
    }
}
