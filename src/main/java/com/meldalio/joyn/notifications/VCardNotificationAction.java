/*
 * Shows the vCard transfer notification once the message is found. It reuses the shared
 * message-notification path with the vCard accept text and the manager's contact action.
 */
package com.meldalio.joyn.notifications;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import timber.log.Timber;

final class VCardNotificationAction extends Lambda implements Function1 {
    final ChatNotificationManager manager;
    final long timestamp;
    final boolean autoAccept;
    final ChatId chatId;
    final HistoryId historyId;

    VCardNotificationAction(ChatNotificationManager chatNotificationManager, long timestamp, boolean autoAccept, ChatId chatId, HistoryId historyId) {
        super(1);
        this.manager = chatNotificationManager;
        this.timestamp = timestamp;
        this.autoAccept = autoAccept;
        this.chatId = chatId;
        this.historyId = historyId;
    }

    @Override
    public final Object invoke(Object obj) {
        ChatMessage chatMessage = (ChatMessage) obj;
        if (chatMessage != null) {
            // The long argument here is the stored timestamp; the boolean is false, where
            // SmsFileNotificationAction passes true.
            ChatNotificationManager.accessBuildMessageNotification(this.manager, chatMessage, this.timestamp, this.autoAccept, this.manager.getContext().getString(R.string.chat_message_content_vcard_accept_text), false, this.manager.newContactAction());
        } else {
            // With a null message, only a warning naming the chat and history ids is logged.
            Timber.w("Can't show vCard transfer notification. ChatId: " + this.chatId + " History: " + this.historyId);
        }
        return Unit.INSTANCE;
    }
}
