/*
 * Releases a video call's resources on the activity. It records the call duration for the session,
 * pauses the preview, closes the camera and the stream, and puts audio routing back to normal.
 */
package com.meldalio.joyn.ipcall.ui.activities;

import android.media.AudioManager;

import com.brasavik.rcs.provider.ipcall.IPCall;
import com.meldalio.rcslib.utils.StringUtils2;

final class CallCleanupRunnable implements Runnable {
    final VideoCallActivity activity;

    CallCleanupRunnable(VideoCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A blank sessionId skips the duration write. counter holds whole seconds since the call
        // started, as CallTimerTask computes it.
        if (!StringUtils2.isBlank(activity.sessionId)) {
            IPCall.getInstance().setDuration(activity.sessionId, activity.counter);
        }
        if (activity.videoPreview != null) {
            activity.videoPreview.pauseCamera();
            // Each field is set to null after release, so a second run skips that step instead of
            // releasing it twice.
            activity.videoPreview = null;
        }
        if (activity.cameraController != null) {
            activity.cameraController.closeCamera();
            activity.cameraController = null;
        }
        if (activity.ipCallStream != null) {
            activity.ipCallStream.closeStream();
            activity.ipCallStream = null;
        }
        if (activity.audioManager != null) {
            activity.audioManager.setMode(AudioManager.MODE_NORMAL);
            activity.audioManager.setMicrophoneMute(false);
            activity.audioManager.setSpeakerphoneOn(false);
        }
    }
}
