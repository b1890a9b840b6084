/*
 * Calls the controller's unlockFocus whenever a capture reported to this callback completes;
 * partial results and failures do nothing here.
 */
package com.meldalio.joyn.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.support.annotation.NonNull;

/*package*/ final class CaptureCompletedListener extends CameraCaptureSession.CaptureCallback {

    final Camera2Controller owner;

    /*package*/ CaptureCompletedListener(Camera2Controller controller) {
        super();
        owner = controller;
    }

    @Override
    public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
        owner.unlockFocus();
    }
}
