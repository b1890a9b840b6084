/*
 * Drives the still-capture state machine from camera results, feeding both partial and total
 * results through the same check against the owner's captureState. While it waits for focus lock,
 * it either takes the picture or starts the precapture sequence. It then follows auto-exposure
 * through precapture until the picture can be taken. Idle and preview states ignore results.
 */
package com.meldalio.joyn.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.support.annotation.NonNull;

/*package*/ final class CaptureResultMonitor extends CameraCaptureSession.CaptureCallback {

    final Camera2Controller owner;

    /*package*/ CaptureResultMonitor(Camera2Controller controller) {
        super();
        owner = controller;
    }

    private void processResult(CaptureResult result) {
        switch (owner.captureState) {
            case IDLE:
                break;

            case PREVIEW: {
                break;
            }

            case WAITING_LOCK: {
                final Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                // Without an AF state there is nothing to wait for, so the picture is taken at
                // once.
                if (afState == null) {
                    owner.captureStillPicture();
                    break;
                }

                // Either locked outcome, focused or not, ends the wait, and any other AF state
                // waits for a later result. An absent or converged AE state captures directly;
                // otherwise precapture metering runs first.
                if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                        CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {

                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);

                    if (aeState == null ||
                            aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        owner.captureStillPicture();
                    } else {
                        owner.runPrecaptureSequence();
                    }
                }
                break;
            }

            case WAITING_PRECAPTURE: {
                final Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                // Moves on once AE reports precapture, flash required or no state; any other AE
                // state keeps waiting here.
                if (aeState == null ||
                        aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                        aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                    owner.captureState = Camera2Controller.CaptureState.WAITING_NON_PRECAPTURE;
                }
                break;
            }

            case WAITING_NON_PRECAPTURE: {
                final Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                // Captures as soon as AE has left precapture, or when no AE state is reported.
                if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                    owner.captureStillPicture();
                }
                break;
            }
        }
    }

    @Override
    public final void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
        processResult(partialResult);
    }

    @Override
    public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
        processResult(result);
    }
}
