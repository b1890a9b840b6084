/*
 * Locks the video share activity to landscape when run; Android may recreate the activity if its
 * current orientation differs.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.content.pm.ActivityInfo;

final class VideoShareLandscapeTask implements Runnable {
    private final VideoShareActivity activity;

    VideoShareLandscapeTask(VideoShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
