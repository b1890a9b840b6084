/*
 * Shows a long toast with the video call delay message over the given activity when the task runs.
 */
package com.meldalio.joyn.ipcall.ui.activities;

import android.widget.Toast;

import com.meldalio.joyn.R;

final class CallDelayToastRunnable implements Runnable {
    final VideoCallActivity activity;

    CallDelayToastRunnable(VideoCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Toast.makeText(activity, R.string.video_call_delay, Toast.LENGTH_LONG).show();
    }
}
