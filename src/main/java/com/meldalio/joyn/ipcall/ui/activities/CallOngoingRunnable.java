/*
 * Moves the activity into CALL_ONGOING and shows the connected view. It then resumes the camera
 * preview and starts the stream sessions, each only if it is still non-null.
 */
package com.meldalio.joyn.ipcall.ui.activities;

final class CallOngoingRunnable implements Runnable {
    final VideoCallActivity activity;

    CallOngoingRunnable(VideoCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.state = VideoCallActivity.CallState.CALL_ONGOING;
        activity.viewController.showConnected();
        if (activity.videoPreview != null) {
            activity.videoPreview.resumeCamera();
        }
        if (activity.ipCallStream != null) {
            activity.ipCallStream.startSessions();
        }
    }
}
