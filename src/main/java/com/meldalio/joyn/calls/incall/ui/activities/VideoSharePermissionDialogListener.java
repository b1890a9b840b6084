/*
 * Handles a button press on the permission dialog. Only the positive button requests the stored
 * permissions again, under request code 1; any other button does nothing, so the permissions stay
 * ungranted.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.app.Dialog;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class VideoSharePermissionDialogListener implements BaseDialog.DialogButtonListener {
    final private VideoShareActivity activity;
    final private String[] permissions;

    VideoSharePermissionDialogListener(VideoShareActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onButtonClick(Dialog dialog, int which) {
        if (which == Dialog.BUTTON_POSITIVE) {
            activity.requestUserPermissions(1, permissions);
        }
    }
}
