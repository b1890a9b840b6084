package com.meldalio.joyn.notifications;

import android.content.Context;

import com.meldalio.rcslib.core.api.messaging.ChatMessage;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import timber.log.Timber;

/**
 * Called with the only new message left, or null when none is: the message's notification is
 * posted again with its own text, and with no new message the message notifications are removed.
 */
final class MessagesUpdateAction extends Lambda implements Function1 {
    final ChatNotificationManager manager;

    MessagesUpdateAction(ChatNotificationManager chatNotificationManager) {
        super(1);
        this.manager = chatNotificationManager;
    }

    @Override
    public final Object invoke(Object obj) {
        ChatMessage chatMessage = (ChatMessage) obj;
        if (chatMessage == null) {
            Timber.v("No new messages left, removing the message notifications");
            this.manager.cancelAllNotifications();
            return Unit.INSTANCE;
        }
        Context context = this.manager.getContext();
        String text = NotificationHelper.getMessagePreview(context, chatMessage);
        MessagingNotificationBuilder builder = new MessagingNotificationBuilder(context)
                .setChatId(chatMessage.getChatId())
                .addMessage(text, chatMessage.getLocalTimestamp(), NotificationHelper.getContactName(chatMessage.getContact()));
        // An update never alerts again; it only refreshes what is shown.
        this.manager.applyQuietAlert(true, builder.getBuilder());
        ChatNotificationManager.accessLaunchNotification(this.manager, "message_plus_messages_notification",
                chatMessage.getChatId().hashCode(), builder.build());
        return Unit.INSTANCE;
    }
}
