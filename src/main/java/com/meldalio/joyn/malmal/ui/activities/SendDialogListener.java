/*
 * On the positive button, drops the temp snapshot and saves the drawing, finishing the activity
 * once the save completes.
 */
package com.meldalio.joyn.malmal.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.joyn.malmal.ui.MalmalPicture;
import com.meldalio.rcslib.utils.files.FileUtils2;

/**
 * Send dialog listener.
 */
final class SendDialogListener implements BaseDialog.DialogButtonListener {

    /**
     * Activity.
     */
    final MalmalActivity activity;

    /**
     * Constructor.
     * @param activity Activity.
     */
    SendDialogListener(MalmalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int buttonId) {
        if (buttonId == DialogInterface.BUTTON_POSITIVE) {
            // Deleting the temp file first means a later resume finds no snapshot to restore;
            // other buttons leave everything as is.
            FileUtils2.deleteFile(MalmalPicture.tempFile);
            activity.saveDrawing(true);
        }
    }

}
