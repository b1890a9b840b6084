/*
 * Wraps each legacy preview frame in a CameraFrame sized by the owner's previewSize and passes it
 * to the config's preview frame listener. Frames are dropped while the owner is stopped or when no
 * listener is set.
 */
package com.meldalio.joyn.camera;

import android.hardware.Camera;

final class PreviewFrameListener implements Camera.PreviewCallback {

    final CameraController owner;

    /* package */ PreviewFrameListener(CameraController controller) {
        owner = controller;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        if (owner.state.isStopped()) {
            return;
        }

        if (owner.config.previewFrameListener == null) {
            return;
        }

        final CameraFrame frame = new CameraFrame(data, owner.previewSize.getWidth(), owner.previewSize.getHeight());
        owner.config.previewFrameListener.onPreviewFrame(frame);
    }
}
