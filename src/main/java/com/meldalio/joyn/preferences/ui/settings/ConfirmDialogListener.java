/*
 * Dialog button listener that runs its stored zero-argument action only for the positive button,
 * dismissing the dialog before the action runs; any other button does nothing in this listener.
 */
package com.meldalio.joyn.preferences.ui.settings;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import kotlin.jvm.functions.Function0;

/*
 * Listener for confirm action dialog
 */
final class ConfirmDialogListener implements BaseDialog.DialogButtonListener {

    final Function0 action;

    @Override
    public final void onButtonClick(final Dialog dialog, final int buttonId) {
        if(buttonId == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            this.action.invoke();
        }

    }

    ConfirmDialogListener(final Function0 action) {
        this.action = action;
    }
}
