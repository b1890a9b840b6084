/*
 * Finishes a touch-focus capture. When a request tagged "FocusRequest" completes, it clears the AF
 * trigger, switches the session to MANUAL_ONLY focus and restarts the repeating preview with the
 * controller's usual callback and handler. Each completion or failure is then reported to the
 * touch focus listener as true or false.
 */
package com.meldalio.joyn.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.support.annotation.NonNull;
import timber.log.Timber;

/** Handles the result of a touch focus request */
final class FocusCaptureCallback extends CameraCaptureSession.CaptureCallback {

    final Camera2Controller owner;
    /**
     * Builder of the focus request, kept so that its AF trigger can be cleared afterwards.
     */
    final CaptureRequest.Builder builder;

    /* package */ FocusCaptureCallback(Camera2Controller controller, CaptureRequest.Builder builder) {
        super();
        owner = controller;
        this.builder = builder;
    }

    @Override
    public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
        super.onCaptureCompleted(session, request, result);
        // The tag check stops other captures sent to this callback from restarting the preview.
        if ("FocusRequest".equals(request.getTag())) {
            // we should restart preview
            try {
                // after this, the camera will go back to the normal state of preview.
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, null);
                // The mode is stored on the session config first, and its value is then put on the
                // preview builder before the repeating request is rebuilt from it.
                owner.sessionConfig.focusMode = CameraProvider.FocusMode.MANUAL_ONLY;
                owner.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, owner.sessionConfig.focusMode.value);
                owner.captureSession.setRepeatingRequest(owner.previewRequestBuilder.build(), owner.captureCallback, owner.backgroundHandler);
            } catch (CameraAccessException e) {
                owner.reportError(CameraProvider.CameraError.ACCESS_DENIED, "Error trying to restart preview after focus touch", e);
            }
        }
        // Success is reported for every completed capture, tagged or not.
        if (null != owner.sessionConfig.touchFocusListener) {
            owner.sessionConfig.touchFocusListener.onTouchFocus(true);
        }
    }

    @Override
    public final void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
        super.onCaptureFailed(session, request, failure);
        Timber.w("Manual focus failed: %1s", failure);
        if (null != owner.sessionConfig.touchFocusListener) {
            owner.sessionConfig.touchFocusListener.onTouchFocus(false);
        }
    }
}
