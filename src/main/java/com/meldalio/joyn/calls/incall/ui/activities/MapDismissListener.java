/*
 * On dialog dismissal, resets the activity's location state and only then asks the activity to
 * finish.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.content.DialogInterface;

final class MapDismissListener implements DialogInterface.OnDismissListener {

    final InCallMapActivity activity;

    MapDismissListener(InCallMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.resetLocationState();
        activity.finish();
    }
}
