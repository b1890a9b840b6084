/*
 * Keeps the legacy camera's picture rotation parameter and display orientation in step with the
 * device orientation. It reads and writes the owner's config, camera, targetFps, jpegRotation and
 * previewing fields.
 */
package com.meldalio.joyn.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.OrientationEventListener;
import timber.log.Timber;

/** Called when orientation changes. */
final class CameraOrientationListener extends OrientationEventListener {

    final CameraController owner;

    /* package */ CameraOrientationListener(CameraController owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        if (ORIENTATION_UNKNOWN == orientation) {
            return;
        }
        if (null == owner.config) {
            return;
        }
        try {
            final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(owner.config.camera.cameraId, cameraInfo);
            // round orientation to the nearest right angle
            final int fps = ((orientation + 45) / 90 * 90) % 360;
            // For example, 300 gives 345 / 90 = 3, so 270, and 350 gives 395 / 90 = 4, so 360,
            // which wraps to 0. Parameters are rewritten only when this angle differs from
            // targetFps.
            if (owner.targetFps != fps) {
                final int previewRotation;
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // Front sensors subtract the device angle and back sensors add it; for a
                    // sensor orientation of 270 and an angle of 90, front gives 180 and back gives
                    // 0.
                    previewRotation = (cameraInfo.orientation - fps + 360) % 360;
                } else { // back-facing
                    previewRotation = (cameraInfo.orientation + fps) % 360;
                }
                final Camera.Parameters cameraParameters = owner.camera.getParameters();
                cameraParameters.setRotation(previewRotation);
                owner.camera.setParameters(cameraParameters);
                owner.jpegRotation = previewRotation;
            }
            owner.targetFps = fps;
            if (owner.previewing) {
                owner.updateDisplayOrientation();
            }
        } catch (Exception e) {
            Timber.d(e, "Error updating camera rotation parameters for camera id= %d", owner.config.camera.cameraId);
        }
    }
}
