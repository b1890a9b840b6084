/*
 * Finishes the map activity when a dialog it is attached to is cancelled, for example by the back
 * key.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.content.DialogInterface;

final class MapCancelListener implements DialogInterface.OnCancelListener {

    final InCallMapActivity activity;

    MapCancelListener(InCallMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
