/*
 * Shows the SMS fallback authorisation notification for a found message. The builder takes the
 * chat id and the message, gets media-style alerts and is posted under its own tag.
 */
package com.meldalio.joyn.notifications;

import android.content.Context;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import timber.log.Timber;

final class SmsFallbackAuthNotificationAction extends Lambda implements Function1 {
    final ChatNotificationManager manager;
    final ChatId chatId;
    final HistoryId historyId;

    SmsFallbackAuthNotificationAction(ChatNotificationManager chatNotificationManager, ChatId chatId, HistoryId historyId) {
        super(1);
        this.manager = chatNotificationManager;
        this.chatId = chatId;
        this.historyId = historyId;
    }

    @Override
    public final Object invoke(Object obj) {
        ChatMessage chatMessage = (ChatMessage) obj;
        if (chatMessage != null) {
            SmsFallbackAuthNotificationBuilder withMessage = new SmsFallbackAuthNotificationBuilder((Context) this.manager.getContext()).withChatId(this.chatId).withMessage(chatMessage);
            // In LegacyNotificationHelper this uses slot A of the rate limiter, the same slot as
            // call style.
            this.manager.applyMediaStyle(withMessage.getBuilder());
            // The id comes from historyId rather than chatId, so different messages of one chat
            // get different ids unless their hashes collide.
            ChatNotificationManager.accessLaunchNotification(this.manager, "message_plus_sms_fallback_auth_notification", this.historyId.hashCode(), withMessage.build());
        } else {
            Timber.w("Can't show sms fallback notification. ChatId: " + this.chatId + " History: " + this.historyId);
        }
        return Unit.INSTANCE;
    }
}
