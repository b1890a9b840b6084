package com.meldalio.joyn.ipcall.ui.activities;

/**
 * Rejects the incoming call for the activity's sessionId, read when the task runs.
 */
final class CallInitRunnable implements Runnable {
    final VideoCallActivity activity;

    CallInitRunnable(VideoCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.callController.rejectIncoming(activity.sessionId);
    }
}
