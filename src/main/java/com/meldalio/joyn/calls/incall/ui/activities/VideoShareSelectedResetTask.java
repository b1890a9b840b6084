/*
 * Clears the selected state of the camera toggle button when run. Wrapping the change in a
 * Runnable lets an outgoing session listener post it to the activity.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

final class VideoShareSelectedResetTask implements Runnable {
    private final VideoShareActivity.OutgoingSessionListener listener;
    private final VideoShareActivity activity;

    VideoShareSelectedResetTask(VideoShareActivity.OutgoingSessionListener listener,
                                          VideoShareActivity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.toggleCameraButton.setSelected(false);
    }
}
