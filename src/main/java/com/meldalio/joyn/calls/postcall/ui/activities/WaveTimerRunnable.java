/*
 * Updates the recording timer once a second and ends the recording once it passes the configured
 * maximum length.
 */
package com.meldalio.joyn.calls.postcall.ui.activities;

import android.annotation.SuppressLint;

final class WaveTimerRunnable implements Runnable {

    final PostCallActivity activity;

    WaveTimerRunnable(PostCallActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public final void run() {
        // Whole seconds since recordStartTime, rounded down by integer division.
        long seconds = (System.currentTimeMillis() - activity.recordStartTime) / 1000;
        // A maximum of 0 means no limit; with 30, the tick that sees 31 seconds stops the
        // recording instead of rescheduling.
        if (activity.maxDuration != 0 && seconds > activity.maxDuration) {
            activity.stopRecording();
        } else {
            // Pads to two digits, e.g. 7 seconds shows as "07".
            activity.waveTimer.setText(String.valueOf(String.format("%02d", seconds)));
            activity.handler.postDelayed(activity.timerRunnable, 1000);
        }
    }
}
