/*
 * Handles the result of resending a chat message as SMS through the alternative messaging manager.
 * An error is only logged. On success, the original message is marked SENT_AS_SMS in the
 * controller's history store, and a status event is posted. The new SMS record is then linked back
 * to the original message's record.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.brasavik.rcs.provider.xms.SmsMetadata;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessageStatus;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

final class SmsFallbackMessageCallback extends AlternativeMessagingManager.NoOpCallback {
    final RcsChatController outer;
    final ChatMessage message;

    SmsFallbackMessageCallback(RcsChatController outer, ChatMessage message) {
        this.outer = outer;
        this.message = message;
    }

    @Override
    public void onError(final AlternativeMessagingManager.MessagingError error) {
        Timber.v("Not possible send message as SMS fallback. Send error {id: %s, error: %s}", message.getHistoryId(), error);
    }

    @Override
    public void onResult(final HistoryId historyId, final AlternativeMessagingManager.TechType techType) {
        Timber.v("Message SMS fallback. Invalid message {id: %s}", message.getHistoryId());

        MessageStatus messageStatus = MessageStatus.SENT_AS_SMS;
        // The status is written to the store before the event is posted, so listeners that read
        // history see the new status.
        outer.historyStore.updateStatus(message.getHistoryId(), messageStatus.getCode());
        // The delivery code is produced by the controller's mapStateToDeliveryCode from
        // SENT_AS_SMS, not taken from techType.
        EventBus.getDefault().post(new HistoryStatusEvent(message.getChatId(), message.getHistoryId(),
                RcsChatController.mapStateToDeliveryCode(messageStatus)));
        SmsMetadata.addAsSmsFallback(historyId.getRecordId(), message.getHistoryId().getRecordId());
    }
}
