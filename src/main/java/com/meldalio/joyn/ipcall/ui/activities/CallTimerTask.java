/*
 * Shows the call's elapsed time and reschedules itself on the activity's handler once per second.
 */
package com.meldalio.joyn.ipcall.ui.activities;

import android.os.SystemClock;
import android.text.format.DateUtils;

final class CallTimerTask implements Runnable {
    final VideoCallActivity activity;

    CallTimerTask(VideoCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Set time
        long now = SystemClock.uptimeMillis();
        // The next run is queued before the update. The loop continues until this runnable is
        // removed from the handler.
        activity.handler.postAtTime(this, now + 1000);
        long delta = now - activity.callStartedAt;
        // Integer division truncates: 61999 ms after callStartedAt gives counter 61, which is
        // shown as 01:01.
        activity.counter = (int)(delta / 1000);
        activity.viewController.setStatusText(DateUtils.formatElapsedTime(activity.counter));
    }
}
