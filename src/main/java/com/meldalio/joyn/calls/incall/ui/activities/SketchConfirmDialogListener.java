/*
 * Ends the sketch session only when the confirm dialog's positive button is pressed; every other
 * button leaves the session running.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class SketchConfirmDialogListener implements BaseDialog.DialogButtonListener {

    final SharedSketchActivity activity;

    SketchConfirmDialogListener(SharedSketchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.endSession();
        }
    }
}
