/*
 * Handles the invite dialog's buttons: on confirm it joins the edited text and the download URL
 * with a space and sends the SMS on the scheduled executor, off the UI thread.
 */
package com.meldalio.joyn.common;

import android.app.Dialog;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.joyn.common.ui.dialogs.EditDialog;

final class SmsInviteClickListener implements BaseDialog.DialogButtonListener {
    final String downloadUrl, phoneNumber;

    SmsInviteClickListener(String downloadUrl, String phoneNumber) {
        this.downloadUrl = downloadUrl;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int buttonId) {
        if (buttonId == Dialog.BUTTON_POSITIVE) {
            // Assumes the dialog is the EditDialog built in SmsInviteHelper; other buttons do
            // nothing.
            final EditDialog editDialog = (EditDialog) dialog;
            final String invitation = editDialog.getText() + " " + downloadUrl;
            RcsApplication.getRcsComponent().getScheduledExecutor().execute(new SmsSendRunnable(this, invitation));
        }
    }
}
