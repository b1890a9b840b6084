/*
 * Ends the sketch session on any button of its dialog, because the button value is not checked,
 * unlike in SketchConfirmDialogListener.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.app.Dialog;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class SketchDialogListener implements BaseDialog.DialogButtonListener {

    final SharedSketchActivity activity;

    SketchDialogListener(SharedSketchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int which) {
        activity.endSession();
    }
}
