/*
 * Tears down the outgoing video share in order: it stops encoding, closes the outgoing stream,
 * then cancels and releases the share session and clears the activity's reference. Each step is
 * skipped when its object is null.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import timber.log.Timber;

final class VideoShareStopOutgoingTask implements Runnable {
    private final VideoShareActivity activity;

    VideoShareStopOutgoingTask(VideoShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.videoCallController != null) {
            activity.videoCallController.stopEncoding();
        }
        if (activity.outgoingVideoSession != null) {
            activity.outgoingVideoSession.closeStream();
        }
        if (activity.outgoingShareSession != null) {
            // If cancelling throws, release is skipped, but the session is still cleared below.
            try {
                Timber.v("Stop outgoing session.", new Object[0]);
                activity.outgoingShareSession.cancelSession();
                activity.outgoingShareSession.release();
            } catch (Exception e) {
                Timber.i(e, "Error stopping outgoing video share session with %1$s",
                        activity.phoneNumber);
            }
            VideoShareActivity.clearOutgoingSession(activity);
        }
    }
}
