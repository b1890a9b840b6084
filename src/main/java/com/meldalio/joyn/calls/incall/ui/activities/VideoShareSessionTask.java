/*
 * Starts the outgoing video stream first. Then, only if an incoming share session also exists, it
 * collapses the outgoing preview to a corner. Finally it shows the incoming video in every case.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

final class VideoShareSessionTask implements Runnable {
    private final VideoShareActivity.OutgoingSessionListener listener;
    private final VideoShareActivity activity;

    VideoShareSessionTask(VideoShareActivity.OutgoingSessionListener listener,
                                    VideoShareActivity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.outgoingVideoSession.start();
        if (activity.incomingShareSession != null) {
            activity.outgoingPreview.collapseToCorner();
        }
        VideoShareActivity.showIncomingVideo(activity);
    }
}
