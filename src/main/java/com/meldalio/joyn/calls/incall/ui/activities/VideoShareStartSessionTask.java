/*
 * Shows the incoming video, and only then, if an outgoing share session exists, collapses the
 * outgoing preview to a corner. This is the reverse of the outgoing start task's order.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

final class VideoShareStartSessionTask implements Runnable {
    final private VideoShareActivity.IncomingSessionListener callback;
    final private VideoShareActivity activity;

    VideoShareStartSessionTask(VideoShareActivity.IncomingSessionListener callback,
                                         VideoShareActivity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        VideoShareActivity.showIncomingVideo(activity);
        if (activity.outgoingShareSession != null) {
            activity.outgoingPreview.collapseToCorner();
        }
    }
}
