/*
 * Handles the buttons of the file send confirmation dialog built by ShowConfirmDialogRunnable,
 * reading the activity, transfer and task through that runnable.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.meldalio.joyn.common.ui.dialogs.BaseDialog;

final class ConfirmButtonListener implements BaseDialog.DialogButtonListener {
    final ShowConfirmDialogRunnable parent;

    ConfirmButtonListener(ShowConfirmDialogRunnable showConfirmDialogRunnable) {
        this.parent = showConfirmDialogRunnable;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int i) {
        // The positive button sends the transfer with the last argument set to true. Any other
        // button id marks the message as failed in RichMessaging, using the message id.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            this.parent.activity.sendFileTransfer(this.parent.transfer, this.parent.task.alreadyStored, true);
        } else {
            RichMessaging.getInstance().markChatMessageFailed(this.parent.transfer.getMsgId());
        }
    }
}
