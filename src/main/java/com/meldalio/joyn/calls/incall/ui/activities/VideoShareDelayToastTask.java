/*
 * Shows a long toast warning of video call delay, using the activity as context. It is wrapped as
 * a Runnable so the activity can post or schedule it.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.widget.Toast;

import com.meldalio.joyn.R;

final class VideoShareDelayToastTask implements Runnable {
    private final VideoShareActivity activity;

    VideoShareDelayToastTask(VideoShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, R.string.video_call_delay, Toast.LENGTH_LONG).show();
    }
}
