package com.meldalio.joyn.calls.incall.ui;

import android.app.Activity;
import android.content.Intent;

import timber.log.Timber;

final class RelaunchShareActivityRunnable implements Runnable {

    final RegularOverlayListener callback;
    final Activity activity;

    RelaunchShareActivityRunnable(RegularOverlayListener callback,
            Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Reuses the activity's own intent object unchanged.
        final Intent intent = activity.getIntent();
        // There's already a share activity. Re-launch it with its own intent.
        Timber.d("There's a share activity already running. Re-launch activity.");
        // Intents carrying NEW_TASK are started from the presenter's context, which may not be an
        // Activity.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK) {
            // New task intents are started from the presenter's context
            callback.presenter.context.startActivity(intent);
        } else {
            // Otherwise start from the activity itself
            activity.startActivity(intent);
        }
    }

}
