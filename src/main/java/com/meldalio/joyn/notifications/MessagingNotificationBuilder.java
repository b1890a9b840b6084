/*
 * Builds a chat message notification on the messages channel, in the shared messages group,
 * collecting messages in one MessagingStyle. setChatId sets the icon and tap action, plus a
 * conversation title for group chats, and addMessage appends entries. The style is only attached
 * in build.
 */
package com.meldalio.joyn.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.common.extensions.NotificationExtensionsKt;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.messaging.ChatId;

public final class MessagingNotificationBuilder {

    private final Context context;
    private final NotificationCompat.Builder builder;
    private final NotificationCompat.MessagingStyle messagingStyle;

    public MessagingNotificationBuilder(Context context) {
        // Public callers always get the same empty user name for the style.
        this(context, "");
    }

    private MessagingNotificationBuilder(Context context, String myUsername) {
        this.context = context;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "channelMessages")
                .setSmallIcon(R.drawable.ic_notification);
        // The timestamp is taken at construction, not at build.
        builder = NotificationExtensionsKt.setColor(builder, ThemeUtils.getAccentColor(JoynPreferences.getUiTheme(this.context)))
                .setWhen(System.currentTimeMillis())
                .setGroup("com.meldalio.joyn.GROUP_MESSAGES")
                .setAutoCancel(true);
        // Category "msg" is only set on Lollipop and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory("msg");
        }
        this.builder = builder;
        this.messagingStyle = new NotificationCompat.MessagingStyle(myUsername);
    }

    public final NotificationCompat.Builder getBuilder() {
        return this.builder;
    }

    public final MessagingNotificationBuilder addAction(@DrawableRes int icon, @StringRes int title, PendingIntent intent) {
        this.builder.addAction(icon, this.context.getString(title), intent);
        return this;
    }

    public final MessagingNotificationBuilder extend(NotificationCompat.Extender extender) {
        this.builder.extend(extender);
        return this;
    }

    public final MessagingNotificationBuilder setChatId(ChatId chatId) {
        // Only group chats get a conversation title, and one-to-one chats leave it unset.
        if (chatId.isGroupChat()) {
            this.messagingStyle.setConversationTitle(NotificationHelper.getChatTitle(this.context, chatId));
        }
        this.builder.setLargeIcon(NotificationHelper.loadChatIcon(chatId));
        this.builder.setContentIntent(NotificationHelper.createChatContentIntent(this.context, chatId));
        return this;
    }

    public final MessagingNotificationBuilder addMessage(String message, long timestamp, String sender) {
        // Messages accumulate in call order, and nothing is deduplicated.
        this.messagingStyle.addMessage(message, timestamp, sender);
        return this;
    }

    public final Notification build() {
        // Attaching the style here means it carries every message added so far, and a later build
        // after more addMessage calls includes those too.
        this.builder.setStyle(this.messagingStyle);
        return this.builder.build();
    }
}
