/*
 * Builds a chat notification on the misc channel, in the shared messages group, that reports a
 * file with either a sender line or a picture preview. setChatId must run before setSenderMessage
 * or setBigPicture, since both dereference the stored ChatId. Each of those two replaces the
 * style, so the last one called wins.
 */
package com.meldalio.joyn.notifications;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.common.extensions.NotificationExtensionsKt;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.messaging.ChatId;

public final class FinishedFtNotificationBuilder {

    private final Context context;
    private final NotificationCompat.Builder builder;
    /**
     * Set by setChatId and null until then.
     */
    private ChatId chatId;

    public FinishedFtNotificationBuilder(Context context) {
        this.context = context;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "channelMisc")
                .setSmallIcon(R.drawable.ic_notification);
        this.builder = NotificationExtensionsKt.setColor(builder,
                ThemeUtils.getAccentColor(JoynPreferences.getUiTheme(this.context)))
                .setGroup("com.meldalio.joyn.GROUP_MESSAGES")
                .setAutoCancel(true);
    }

    public final NotificationCompat.Builder getBuilder() {
        return this.builder;
    }

    public final FinishedFtNotificationBuilder setSenderMessage(@StringRes int title, String sender) {
        NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle("")
                .addMessage(context.getString(title), System.currentTimeMillis(), sender);
        // Group chats get the chat title as conversation title, and one-to-one chats show only the
        // sender line.
        if (chatId.isGroupChat()) {
            style.setConversationTitle(NotificationHelper.getChatTitle(this.context, chatId));
        }
        this.builder.setStyle(style);
        return this;
    }

    public final FinishedFtNotificationBuilder setBigPicture(Bitmap image) {
        String peer;
        // The content title is the group chat title for group chats, otherwise the peer's contact
        // name.
        if (this.chatId.isGroupChat()) {
            peer = NotificationHelper.getChatTitle(this.context, chatId);
        } else {
            peer = NotificationHelper.getContactName(chatId.peer);
        }
        this.builder.setContentTitle(peer);
        // Replaces any MessagingStyle set earlier by setSenderMessage.
        this.builder.setStyle(new NotificationCompat.BigPictureStyle()
                .bigPicture(image)
                .setSummaryText(context.getString(R.string.notification_file_picture_received)));
        return this;
    }

    public final FinishedFtNotificationBuilder extend(NotificationCompat.Extender extender) {
        this.builder.extend(extender);
        return this;
    }

    public final FinishedFtNotificationBuilder setChatId(ChatId chatId) {
        this.chatId = chatId;
        // The large icon and the tap action both come from NotificationHelper for this chat.
        this.builder.setLargeIcon(NotificationHelper.loadChatIcon(chatId));
        this.builder.setContentIntent(NotificationHelper.createChatContentIntent(this.context, chatId));
        return this;
    }

    public final Notification build() {
        return this.builder.build();
    }
}
