/*
 * Cancels the activity's current call through its call controller when the task runs.
 */
package com.meldalio.joyn.ipcall.ui.activities;

final class CallStopRunnable implements Runnable {
    final VideoCallActivity activity;

    CallStopRunnable(VideoCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.callController.cancelCall();
    }
}
