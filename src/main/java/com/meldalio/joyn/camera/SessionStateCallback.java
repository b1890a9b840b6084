/*
 * Starts video recording once the recording capture session is configured. The session becomes the
 * controller's, and a record request targets the recorder surface plus any preview surface and
 * frame reader. The repeating request is set, the MediaRecorder starts and the listener is told.
 * After an access error or a failed configuration, the controller falls back to a fresh preview
 * session.
 */
package com.meldalio.joyn.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.meldalio.joyn.R;
import timber.log.Timber;

final class SessionStateCallback extends CameraCaptureSession.StateCallback {

    final Camera2Controller owner;

    /* package */ SessionStateCallback(Camera2Controller controller) {
        super();
        owner = controller;
    }

    @Override
    public final void onConfigureFailed(@NonNull CameraCaptureSession session) {
        Timber.w("Configuration failed when trying to start recording video, restarting preview");
        // true makes the new session restart preview instead of reporting the camera as opened.
        owner.createCaptureSession(true);
    }

    @Override
    public final void onConfigured(@NonNull CameraCaptureSession session) {
        final CaptureRequest.Builder builder;
        try {
            owner.captureSession = session;
            builder = owner.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            builder.addTarget(owner.mediaRecorder.getSurface());
            // The recorder surface is always a target; the preview surface and frame reader are
            // added only when they exist.
            if (owner.previewSurface != null) {
                builder.addTarget(owner.previewSurface);
            }
            if (owner.previewFrameReader != null) {
                builder.addTarget(owner.previewFrameReader.getSurface());
            }
            owner.captureSession.setRepeatingRequest(builder.build(), null, owner.backgroundHandler);
            owner.mediaRecorder.start();
            if (null != owner.sessionConfig) {
                if (null != owner.sessionConfig.videoRecordedListener) {
                    owner.sessionConfig.videoRecordedListener.onVideoRecordingStarted();
                }
            }
        } catch (CameraAccessException e) {
            Timber.d(e, "Error trying to start recording video");
            Toast.makeText(owner.context, R.string.video_recording_failed, Toast.LENGTH_SHORT).show();
            // recover from previous failure
            owner.releaseRecorder();
            owner.createCaptureSession(true);
        }
    }
}
