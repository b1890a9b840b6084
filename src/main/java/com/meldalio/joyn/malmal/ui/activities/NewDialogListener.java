package com.meldalio.joyn.malmal.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

/**
 * New drawing dialog listener.
 */
final class NewDialogListener implements BaseDialog.DialogButtonListener {

    /**
     * Activity.
     */
    final MalmalActivity activity;

    /**
     * Constructor.
     * @param activity Activity.
     */
    NewDialogListener(MalmalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int buttonId) {
        switch (buttonId) {
        case DialogInterface.BUTTON_POSITIVE:
            // Save changes before opening a new drawing
            activity.saveDrawing(false);
            
            // Reset status before starting new drawing
            activity.resetDrawing();
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            // Reset status before starting new drawing
            activity.resetDrawing();
            break;
        default:
            break;
        }
    }

}
