/*
 * Dialog button listener that records the rating dialog as dismissed in preferences, whichever
 * button was pressed.
 */
package com.meldalio.joyn.start.ui.activities;

import android.app.Dialog;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.joyn.preferences.JoynPreferences;

/**
 * Button dialog click listener
 */
final class DialogButtonClickListener implements BaseDialog.DialogButtonListener {

    final HomeActivity activity;

    DialogButtonClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int button) {
        // The button index and the dialog are ignored, so every button has the same effect.
        JoynPreferences.setRatingDialogDismissed(activity, true);
    }
}
