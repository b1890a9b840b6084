/*
 * Posts a text message notification for a chat after the message lookup. The text and the optional
 * sender come from the constructor. The timestamp comes from the found message, and so does the
 * contact name when no sender was given. Wearable and car extenders are added, and an optional
 * callback may adjust the raw builder. The result is posted under the messages tag with the
 * chatId-based id.
 */
package com.meldalio.joyn.notifications;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.meldalio.joyn.automotive.CarNotificationBuilder;
import com.meldalio.joyn.wearable.WearableNotifications;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import timber.log.Timber;

final class TextNotificationAction extends Lambda implements Function1 {
    final ChatNotificationManager manager;
    final ChatId chatId;
    final String senderName;
    final String text;
    final boolean isSms;
    final Function1 callback;

    TextNotificationAction(ChatNotificationManager chatNotificationManager, ChatId chatId, String senderName, String text, boolean isSms, Function1 function1) {
        super(1);
        this.manager = chatNotificationManager;
        this.chatId = chatId;
        this.senderName = senderName;
        this.text = text;
        this.isSms = isSms;
        this.callback = function1;
    }

    @Override
    public final Object invoke(Object obj) {
        ChatMessage chatMessage = (ChatMessage) obj;
        if (chatMessage != null) {
            Timber.v("Process text notification [" + ("chatId=" + this.chatId) + "]", new Object[0]);
            long localTimestamp = chatMessage.getLocalTimestamp();
            String senderName = this.senderName;
            // A null sender name falls back to the name of the message's contact; a non-null but
            // empty name is kept.
            if (senderName == null) {
                senderName = NotificationHelper.getContactName(chatMessage.getContact());
            }
            MessagingNotificationBuilder builder = new MessagingNotificationBuilder((Context) this.manager.getContext()).setChatId(this.chatId);
            Intrinsics.checkExpressionValueIsNotNull(senderName, "senderName");
            // isSms is passed only to the wearable extender.
            MessagingNotificationBuilder extend = builder.addMessage(this.text, localTimestamp, senderName).extend((NotificationCompat.Extender) WearableNotifications.buildExtender(this.manager.getContext(), this.chatId, this.isSms));
            extend = extend.extend((NotificationCompat.Extender) CarNotificationBuilder.createCarExtender(this.manager.getContext(), this.chatId));
            // The callback runs after the extenders and before build, so its changes to the
            // builder reach the posted notification. Without a callback, no alert or priority is
            // set here.
            if (this.callback != null) {
                this.callback.invoke(extend.getBuilder());
            }
            ChatNotificationManager.accessLaunchNotification(this.manager, "message_plus_messages_notification", this.chatId.hashCode(), extend.build());
        } else {
            Timber.w("Not possible process text notification. Chat message not found.");
        }
        return Unit.INSTANCE;
    }
}
