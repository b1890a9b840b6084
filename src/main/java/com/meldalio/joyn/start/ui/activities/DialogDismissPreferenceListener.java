/*
 * Dismiss listener for the end-of-life dialog that saves whether its checkbox was ticked and then
 * moves on to the rating dialog.
 */
package com.meldalio.joyn.start.ui.activities;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.meldalio.joyn.R;
import com.meldalio.joyn.preferences.JoynPreferences;

/**
 * On dismiss preference listener
 */
final class DialogDismissPreferenceListener implements DialogInterface.OnDismissListener {

    final HomeActivity activity;

    DialogDismissPreferenceListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // If the activity holds no end-of-life dialog, there is no checkbox to read, so neither
        // the preference nor the rating dialog is touched.
        if (activity.endOfLifeDialog != null) {
            JoynPreferences.setEndOfLifeDialogDismissed(activity, ((CheckBox) activity.endOfLifeDialog.findViewById(R.id.dialog_checkbox)).isChecked());
            activity.showRatingDialog();
        }
    }
}
