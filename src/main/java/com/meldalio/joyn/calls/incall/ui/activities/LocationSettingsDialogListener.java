/*
 * Handles the location settings dialog: the positive button opens the system location source
 * settings, and every button finishes the map activity.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class LocationSettingsDialogListener implements BaseDialog.DialogButtonListener {

    final InCallMapActivity activity;

    LocationSettingsDialogListener(InCallMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int button) {
        if (button == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);
        }
        // Runs after startActivity as well, so the map closes whether or not the user went to the
        // settings.
        activity.finish();
    }
}
