/*
 * Dialog listener that, on the positive button, asks the activity for the permissions given at
 * construction, using request code 1. Any other button does nothing here.
 */
package com.meldalio.joyn.malmal.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class PermissionRequestListener implements BaseDialog.DialogButtonListener {
    final PaintingActivity activity;
    final String[] permissions;

    PermissionRequestListener(PaintingActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.requestUserPermissions(1, permissions);
        }
    }
}
