package com.meldalio.joyn.permissions.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

import java.util.List;

/**
 * Implements the positive button´s behaviour of the mandatory permissions dialog.
 */
final class MandatoryDialogListener implements BaseDialog.DialogButtonListener {

    /**
     * Required and denied mandatory permissions.
     */
    final List missingPermissions;

    /**
     * A reference to the parent {@link PermissionsActivity}.
     */
    final PermissionsActivity activity;

    /**
     * missingPermissions must hold only Strings, or the copy into a String[] fails.
     */
    MandatoryDialogListener(PermissionsActivity activity, List missingPermissions) {
        this.activity = activity;
        this.missingPermissions = missingPermissions;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int buttonId) {
        switch (buttonId) {
            // Only the positive button acts; any other button requests nothing.
            case DialogInterface.BUTTON_POSITIVE:
                // Uses the mandatory request code so the result runs through PermissionsActivity's
                // mandatory handling.
                activity.showRequestPermissionsRationale(PermissionsActivity.REQUEST_CODE_MANDATORY_PERMISSIONS,
                        (String[])missingPermissions.toArray(new String[missingPermissions.size()]));
                break;
        }
    }
}
