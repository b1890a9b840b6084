package com.meldalio.joyn.ipcall.ui.activities;

import android.net.Uri;

import com.meldalio.joyn.camera.CameraController2;

/**
 * Only recorded videos are handled; other capture callbacks keep the no-op behaviour.
 */
final class CapturePreviewListener extends CameraController2.NoOpCaptureListener {
    final VideoCallActivity activity;

    CapturePreviewListener(VideoCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onVideoRecorded(Uri uri) {
        // Needs cameraController to be set when the photo arrives; after cleanup it is null.
        activity.viewController.showRecording(uri, activity.cameraController.getCaptureSize());
    }
}
