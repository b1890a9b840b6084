/*
 * Completes capture session setup. On success the controller becomes READY and holds the new
 * session; it then either restarts preview and reapplies the transform later, or, for a first
 * session, reports the camera as opened. A configuration failure is reported as CONFIG_ISSUE.
 */
package com.meldalio.joyn.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.support.annotation.NonNull;
import timber.log.Timber;

/* package */ final class SessionConfiguredCallback extends CameraCaptureSession.StateCallback {

    final Camera2Controller owner;
    final boolean restartPreview;

    /* package */ SessionConfiguredCallback(Camera2Controller owner, boolean restart) {
        super();
        this.owner = owner;
        restartPreview = restart;
    }

    @Override
    public final void onConfigureFailed(@NonNull CameraCaptureSession session) {
        owner.reportError(CameraProvider.CameraError.CONFIG_ISSUE, "Capture session configuration failed", null);
    }

    @Override
    public final void onConfigured(@NonNull CameraCaptureSession session) {
        Timber.d("Camera Session successfully configured!");
        owner.state = Camera2Controller.CameraDeviceState.READY;
        owner.captureSession = session;
        if (restartPreview) {
            owner.startPreview();
            // Posting runs the transform later on the view's thread, after preview has been
            // started.
            owner.sessionConfig.previewView.post(new PostLayoutRunnable(this));
        } else {
            owner.sessionConfig.cameraStateListener.onCameraOpened(owner.sessionConfig.camera);
        }
    }
}
