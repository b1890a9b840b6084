/*
 * Rejects the incoming video share session, then clears the activity's incoming session. The clear
 * happens after the try block, so it runs even when rejection throws and is only logged.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import timber.log.Timber;

final class VideoShareDeclineTask implements Runnable {
    private final VideoShareActivity activity;

    VideoShareDeclineTask(VideoShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.incomingShareSession.rejectSession();
        } catch (Exception e) {
            Timber.i(e, "Error declining incoming video share from %1$s", activity.phoneNumber);
        }
        VideoShareActivity.clearIncomingSession(activity);
    }
}
