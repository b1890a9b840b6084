/*
 * Finishes PostCallActivity when its five-second inactivity timer fires, unless a touch has
 * already cleared the activity's dismissOnInactivity flag.
 */
package com.meldalio.joyn.calls.postcall.ui.activities;

import timber.log.Timber;

final class InactivityRunnable implements Runnable {

    final PostCallActivity activity;

    InactivityRunnable(PostCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.dismissOnInactivity) {
            Timber.d("Dismissing post call dialog for inactivity");
            activity.finish();
        }
    }
}
