/*
 * Handles the exit dialog's buttons. The positive and negative buttons both delete
 * MalmalPicture.tempFile and finish the activity, and any other button type does nothing.
 */
package com.meldalio.joyn.malmal.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.joyn.malmal.ui.MalmalPicture;
import com.meldalio.rcslib.utils.files.FileUtils2;

final class ExitDialogListener implements BaseDialog.DialogButtonListener {
    final PaintingActivity activity;

    ExitDialogListener(PaintingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int type) {
        if (type == DialogInterface.BUTTON_POSITIVE) {
            FileUtils2.deleteFile(MalmalPicture.tempFile);

            // The positive branch saves with saveDrawing(false) before it finishes the activity.
            activity.saveDrawing(false);
            activity.finish();
        } else if (type == DialogInterface.BUTTON_NEGATIVE) {
            FileUtils2.deleteFile(MalmalPicture.tempFile);

            // The negative branch clears dirty instead of saving, so the activity finishes with no
            // save call from this listener.
            activity.dirty = false;
            activity.finish();
        }
    }
}
