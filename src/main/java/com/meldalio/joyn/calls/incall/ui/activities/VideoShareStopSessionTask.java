/*
 * Hides the video share controls by calling the activity's hideControls when run. The work is
 * wrapped as a Runnable so it can be posted or delayed.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

final class VideoShareStopSessionTask implements Runnable {
    final private VideoShareActivity.HideControlsTask callback;
    final private VideoShareActivity activity;

    VideoShareStopSessionTask(VideoShareActivity.HideControlsTask callback,
                                        VideoShareActivity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideControls();
    }
}
