/*
 * Reports the outcome of a text sent through AlternativeMessagingManager for a wearable SMS reply.
 * WearableMessageService creates it with itself and the chat id. On success it sets the chat's
 * client timestamp to now through the chat manager and refreshes message notifications. On error
 * it shows a long Toast from the service context.
 */
package com.meldalio.joyn.wearable;

import android.widget.Toast;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import timber.log.Timber;

/**
 * Send result callback
 */
final class SendResultCallback implements AlternativeMessagingManager.Callback {

    private final ChatId chatId;
    private final WearableMessageService service;

    SendResultCallback(WearableMessageService service, ChatId chatId) {
        this.service = service;
        this.chatId = chatId;
    }

    @Override
    public final void onResult(HistoryId messageId, AlternativeMessagingManager.TechType techType) {
        Timber.d("Success while trying to send the message");
        // ReplyTarget is an inner class of the service, so creating one needs the service
        // instance.
        WearableMessageService.ReplyTarget replyTarget = service.new ReplyTarget(chatId);
        RcsApplication.getRcsComponent().getChatManager().updateClientTimestamp(replyTarget, System.currentTimeMillis());
        RcsApplication.getRcsComponent().getNotificationsManager().updateMessagesNotification();
    }

    @Override
    public final void onError(AlternativeMessagingManager.MessagingError error) {
        Timber.d("Error while trying to send the message %s", error);
        int errorMessage = R.string.send_message_error;
        // Only the not-default-SMS-app error gets its own text; every other error keeps the
        // generic send failure message.
        if (error == AlternativeMessagingManager.MessagingError.NOT_DEFAULT_SMS_APP) {
            errorMessage = R.string.chat_warning_not_default_sms_app;
        }
        Toast.makeText(service, errorMessage, Toast.LENGTH_LONG).show();
    }
}
