/*
 * Dialog button handler in the gallery. On the positive button it returns RESULT_OK with the
 * chosen file path under the extra key extra_file_path and finishes; other buttons leave the
 * gallery open.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class GalleryResultDialogListener implements BaseDialog.DialogButtonListener {
    final GalleryActivity activity;
    final String filePath;

    GalleryResultDialogListener(GalleryActivity galleryActivity, String str) {
        this.activity = galleryActivity;
        this.filePath = str;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int i) {
        // -1 is the positive button
        if (i == DialogInterface.BUTTON_POSITIVE) {
            // setResult comes before finish so that the result is in place when the caller
            // receives it.
            this.activity.setResult(Activity.RESULT_OK, new Intent().putExtra("extra_file_path", this.filePath));
            this.activity.finish();
        }
    }
}
