/*
 * Turns the positive button of a permission dialog into a request for the stored permissions,
 * using request code 1. Any other button does nothing, so the permissions stay unrequested.
 */
package com.meldalio.joyn.panorama.ui.activities;

import android.app.Dialog;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class PermissionDialogListener implements BaseDialog.DialogButtonListener {

    final PanoramaCaptureActivity activity;

    final String[] permissions;

    PermissionDialogListener(final PanoramaCaptureActivity activity,
            final String[] permissions) {

        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public final void onButtonClick(final Dialog dialog, final int buttonId) {

        if (buttonId == Dialog.BUTTON_POSITIVE) {
            this.activity.requestUserPermissions(1, this.permissions);
        }
    }
}
