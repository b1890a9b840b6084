/*
 * Requests the stored permissions through the map activity when the dialog's positive button is
 * pressed; other buttons do nothing.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class MapPermissionDialogListener implements BaseDialog.DialogButtonListener {

    final InCallMapActivity activity;

    final String[] permissions;

    MapPermissionDialogListener(InCallMapActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int button) {
        if (button == DialogInterface.BUTTON_POSITIVE) {
            // Request code 1 is passed along with the unchanged permission array.
            activity.requestUserPermissions(1,
                permissions);
        }
    }
}
