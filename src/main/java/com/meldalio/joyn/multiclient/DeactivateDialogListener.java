package com.meldalio.joyn.multiclient;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

/**
 * Dialog listener for multi client dialog result
 *
 */
final class DeactivateDialogListener implements BaseDialog.DialogButtonListener {

    final LegacyMultiClientStrategy owner;

    DeactivateDialogListener(LegacyMultiClientStrategy actualChecks) {
        owner = actualChecks;
    }

    @Override
    public final void onButtonClick(final Dialog dialog, final int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            // Falls through on purpose: every button dismisses the dialog, the positive one after
            // launchDeactivation returns. A break here would leave the dialog open.
            RcsApplication.getRcsComponent().getMultiClientController().launchDeactivation();
            // no break, we continue in any case to clean up
        default:
            dialog.dismiss();
            break;
        }
    }
}
