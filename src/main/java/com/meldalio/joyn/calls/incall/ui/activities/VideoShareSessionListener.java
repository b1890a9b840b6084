/*
 * Reacts to an error on the outgoing video share stream by having the activity stop its outgoing
 * session. The callback carries no details, so every error takes this same path.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

final class VideoShareSessionListener implements
        com.meldalio.rcslib.core.api.richcall.OutgoingVideoShareStream.ErrorListener {
    final private VideoShareActivity.OutgoingSessionListener listener;
    final private VideoShareActivity activity;

    VideoShareSessionListener(VideoShareActivity.OutgoingSessionListener listener,
                                        VideoShareActivity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onError() {
        activity.stopOutgoingSession();
    }

}
