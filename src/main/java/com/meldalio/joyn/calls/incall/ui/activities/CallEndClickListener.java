/*
 * Forwards taps on the call end button to the call commander, which decides through
 * finishIfInactive whether to close; the tap is logged first.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.view.View;
import timber.log.Timber;

final class CallEndClickListener implements View.OnClickListener {
    private final CallCommanderActivity activity;

    CallEndClickListener(CallCommanderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Timber.d("Call end button pressed");
        activity.finishIfInactive();
    }
}
