/*
 * For the positive button only, returns result code 2 with the activity's own launching intent and
 * finishes MediaPreviewActivity.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class PreviewDialogListener implements BaseDialog.DialogButtonListener {
    final MediaPreviewActivity activity;

    PreviewDialogListener(MediaPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Reusing getIntent hands the launch extras back to the caller.
            activity.setResult(2, activity.getIntent());
            activity.finish();
        }
    }
}
