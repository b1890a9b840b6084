/*
 * Starts a background image send task for the stored session id and the activity's current
 * session, replacing any earlier task.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

final class SketchTaskStarter implements Runnable {

    final SharedSketchActivity activity;

    final String sessionId;

    SketchTaskStarter(SharedSketchActivity activity, String sessionId) {
        this.activity = activity;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        // only one send task runs at a time
        if (activity.backgroundTask != null) {
            activity.backgroundTask.cancel(true);
        }
        // The new task is stored before it executes, so a later run can cancel it.
        activity.backgroundTask =
            new SharedSketchActivity.BackgroundImageSendTask(activity, activity.session, sessionId);
        activity.backgroundTask.execute();
    }
}
