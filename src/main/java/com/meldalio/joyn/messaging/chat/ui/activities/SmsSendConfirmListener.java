/*
 * Handles the answer to the SMS-send confirmation built by SmsSendConfirmRunnable, either sending
 * the text as SMS or putting the message's delivery state back.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldalio.joyn.common.AnalyticsLogger;
import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.rcslib.core.api.messaging.MessageStatus;

final class SmsSendConfirmListener implements BaseDialog.DialogButtonListener {
    final SmsSendConfirmRunnable parent;

    SmsSendConfirmListener(SmsSendConfirmRunnable smsSendConfirmRunnable) {
        this.parent = smsSendConfirmRunnable;
    }

    @Override
    public final void onButtonClick(Dialog dialog, int i) {
        // Runs before the button check, so cancelling also marks external calls handled.
        this.parent.activity.getActivityController().setExternalCallsHandled(true);
        // -1: positive button, send the message as SMS
        if (i == DialogInterface.BUTTON_POSITIVE) {
            // Both the list row and the stored status change before the SMS is sent to the buddy
            // number; the send result arrives through messagingCallback.
            this.parent.activity.updateDeliveryState(this.parent.message.getHistoryId(), 15);
            this.parent.activity.messageService.updateStatus(this.parent.message.getHistoryId(), MessageStatus.SENT_AS_SMS.getCode());
            this.parent.activity.messagingManager.sendText(this.parent.activity.buddyPhoneNumber.getNumber(), this.parent.text, this.parent.activity.messagingCallback);
            return;
        }
        AnalyticsLogger.sendLog("SMS send rejected");
        // On cancel, the UI and the message service both get the message's own status back.
        this.parent.activity.updateDeliveryState(this.parent.message.getHistoryId(), this.parent.message.getStatus());
        this.parent.activity.messageService.updateStatus(this.parent.message.getHistoryId(), this.parent.message.getStatus());
    }
}
