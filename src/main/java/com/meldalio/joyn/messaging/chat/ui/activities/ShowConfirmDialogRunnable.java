/*
 * Asks the user whether to go ahead with a file send, showing the given message under a fixed
 * title.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.messaging.chat.FileTransfer;

final class ShowConfirmDialogRunnable implements Runnable {
    final BaseChatActivity.SendFileTask task;
    final BaseChatActivity activity;
    final String message;
    final FileTransfer transfer;

    ShowConfirmDialogRunnable(BaseChatActivity.SendFileTask sendFileTask, BaseChatActivity baseChatActivity, String str, FileTransfer fileTransfer) {
        this.task = sendFileTask;
        this.activity = baseChatActivity;
        this.message = str;
        this.transfer = fileTransfer;
    }

    @Override
    public final void run() {
        // Button one is the transfer choice and button two is cancel. ConfirmButtonListener reads
        // the task, activity and transfer back through this runnable, so the runnable stays
        // reachable for as long as the dialog is open.
        Dialog create = new ConfirmDialog.Builder(this.activity).setTitle(R.string.file_send_dialog_title).setSubtitle(this.message).setButtonOneText(R.string.file_transfer_transfer).setButtonTwoText(R.string.file_transfer_cancel).setListener(new ConfirmButtonListener(this)).create();
        // The controller is flagged as handling external calls before show, so the flag is already
        // set when the dialog appears.
        this.activity.getActivityController().setExternalCallsHandled(true);
        create.show();
    }
}
