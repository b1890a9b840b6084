/*
 * Shows an information dialog about a file send, with the given message, a fixed title and a
 * single OK button.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.InfoDialog;

final class ShowInfoDialogRunnable implements Runnable {
    final BaseChatActivity.SendFileTask task;
    final BaseChatActivity activity;
    final String message;

    ShowInfoDialogRunnable(BaseChatActivity.SendFileTask sendFileTask, BaseChatActivity baseChatActivity, String str) {
        this.task = sendFileTask;
        this.activity = baseChatActivity;
        this.message = str;
    }

    @Override
    public final void run() {
        Dialog create = new InfoDialog.Builder(this.activity).setTitleResId(R.string.file_send_dialog_title).setMessageText(this.message).setButtonLabelRes(R.string.info_dialog_ok).create();
        // As in ShowConfirmDialogRunnable, external calls are flagged as handled before show. No
        // dismiss listener is attached here, so nothing in this runnable resets that flag.
        this.activity.getActivityController().setExternalCallsHandled(true);
        create.show();
    }
}
