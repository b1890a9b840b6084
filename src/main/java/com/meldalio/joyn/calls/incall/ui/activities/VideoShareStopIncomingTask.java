/*
 * Tears down the incoming video share. It closes the incoming stream if there is one, then cancels
 * and releases the share session and clears the activity's reference to it.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import timber.log.Timber;

final class VideoShareStopIncomingTask implements Runnable {
    private final VideoShareActivity activity;

    VideoShareStopIncomingTask(VideoShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.incomingVideoSession != null) {
            activity.incomingVideoSession.closeStream();
        }
        if (activity.incomingShareSession != null) {
            // If cancelling throws, release is skipped and the error is only logged; the session
            // is still cleared below.
            try {
                Timber.v("Stop incoming session.", new Object[0]);
                activity.incomingShareSession.cancelSession();
                activity.incomingShareSession.release();
            } catch (Exception e) {
                Timber.i(e, "Error stopping incoming video share session from %1$s",
                        activity.phoneNumber);
            }
            VideoShareActivity.clearIncomingSession(activity);
        }
    }
}
