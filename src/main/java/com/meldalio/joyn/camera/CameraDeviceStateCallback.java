/*
 * Maps camera device lifecycle events onto fields shared with Camera2Controller. Opening records
 * the device and the OPENED state under stateLock and then builds the first capture session.
 * Disconnects and errors become CameraError reports. Closing marks the state CLOSED, notifies the
 * state listener, stops orientation updates, wakes a waiting close and runs a queued open.
 */
package com.meldalio.joyn.camera;

import android.hardware.camera2.CameraDevice;
import android.support.annotation.NonNull;
import timber.log.Timber;

/* package */ final class CameraDeviceStateCallback extends CameraDevice.StateCallback {

    final Camera2Controller owner;

    /* package */ CameraDeviceStateCallback(Camera2Controller controller) {
        super();
        owner = controller;
    }

    @Override
    public final void onOpened(@NonNull CameraDevice device) {
       // Holding stateLock makes the state change, device assignment and session creation one step
       // for any other code that also locks it.
       synchronized (owner.stateLock) {
           owner.state = Camera2Controller.CameraDeviceState.OPENED;
           Timber.d("CameraDevice opened");
           owner.cameraDevice = device;
           // false marks a first session rather than a restart, so its configured callback reports
           // the camera as opened instead of restarting preview.
           owner.createCaptureSession(false);
       }
    }

    @Override
    public final void onDisconnected(@NonNull CameraDevice device) {
        owner.reportError(CameraProvider.CameraError.DISCONNECTED, "CameraDevice.StateCallback onDisconnected called", null);
    }

    @Override
    public final void onError(@NonNull CameraDevice device, int error) {
        final CameraProvider.CameraError cameraError;
        // Camera in use, camera disabled and too many cameras open all map to ACCESS_DENIED;
        // device and service errors are FATAL; any other code becomes OTHER, and the raw code is
        // kept in the message.
        switch (error) {
            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE: {
                cameraError = CameraProvider.CameraError.ACCESS_DENIED;
                break;
            }
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE: {
                cameraError = CameraProvider.CameraError.FATAL;
                break;
            }
            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE: {
                cameraError = CameraProvider.CameraError.ACCESS_DENIED;
                break;
            }
            default:
            {
                cameraError = CameraProvider.CameraError.OTHER;
            }
        }
        owner.reportError(cameraError, "CameraDevice.StateCallback onError, error = " + error, null);
    }

    @Override
    public final void onClosed(@NonNull CameraDevice device) {
        owner.state = Camera2Controller.CameraDeviceState.CLOSED;
        owner.sessionConfig.cameraStateListener.onCameraClosed(owner.sessionConfig.camera);
        owner.stopOrientationUpdates();
        // Releasing closeSemaphore lets a waiting closeCamera return.
        owner.closeSemaphore.release();
        // The open that arrived while closing runs once and is then cleared, so a later close does
        // not repeat it.
        if (null != owner.pendingTask) {
            owner.pendingTask.run();
            owner.pendingTask = null;
        }
    }
}
