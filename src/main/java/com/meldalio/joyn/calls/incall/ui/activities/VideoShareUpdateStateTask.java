/*
 * Updates the shared accept state and preview sizes when one side of the share changes; the
 * outgoing flag chooses the branch.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import timber.log.Timber;

final class VideoShareUpdateStateTask implements Runnable {
    final boolean outgoing;
    final private VideoShareActivity activity;

    VideoShareUpdateStateTask(VideoShareActivity activity, boolean outgoing) {
        this.activity = activity;
        this.outgoing = outgoing;
    }

    @Override
    public void run() {
        if (outgoing) {
            // acceptState is static, so this write is seen by every VideoShareActivity instance.
            VideoShareActivity.acceptState = -1;
            Timber.d("Finishing outgoing video transmission");
            activity.toggleCameraButton.setSelected(false);
            if (activity.incomingShareSession != null) {
                activity.incomingPreview.expand();
            }
        } else {
            // On the other branch, acceptState is 1 while an outgoing session is still held and -1
            // when it is not, and the outgoing preview expands only in the first case.
            VideoShareActivity.acceptState = activity.outgoingShareSession != null ? 1 : -1;
            if (activity.outgoingShareSession != null) {
                activity.outgoingPreview.expand();
            }
        }
    }
}
