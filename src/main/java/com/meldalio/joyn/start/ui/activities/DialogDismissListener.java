/*
 * Dismiss listener that stores the rating dialog as dismissed in preferences, however the dialog
 * was closed.
 */
package com.meldalio.joyn.start.ui.activities;

import android.content.DialogInterface;

import com.meldalio.joyn.preferences.JoynPreferences;

/**
 * On rating dialog dismiss listener
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {

    final HomeActivity activity;

    DialogDismissListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The activity serves as the context for the preference write.
        JoynPreferences.setRatingDialogDismissed(activity, true);
    }
}
