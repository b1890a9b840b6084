/*
 * Builds a misc-channel notification for one message. The notification shows the chat's icon and a
 * preview of the message, and offers reject and accept actions for the SMS fallback authorisation.
 * Callers must call withChatId before withMessage, because the action intents read the stored chat
 * id. build then produces the notification from the shared builder.
 */
package com.meldalio.joyn.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.meldalio.joyn.PendingIntentDispatcher;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.common.extensions.NotificationExtensionsKt;
import com.meldalio.joyn.messaging.chat.rcs.ChatIntentService;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.jobs.JobIntentServiceHelper;

import kotlin.jvm.internal.Intrinsics;

public final class SmsFallbackAuthNotificationBuilder {

    /**
     * Created once in the constructor; every with-method mutates this same instance.
     */
    private final NotificationCompat.Builder builder;
    private final Context context;
    /**
     * Stays unset until withChatId runs; withMessage throws if it is still null.
     */
    private ChatId chatId;

    public SmsFallbackAuthNotificationBuilder(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        // The builder is set up with the misc channel, the theme's accent color and auto-cancel,
        // so the notification disappears when tapped.
        NotificationCompat.Builder builder = NotificationExtensionsKt.setColor
                (new NotificationCompat.Builder
                        (this.context,
                                "channelMisc")
                        .setSmallIcon(R.drawable.ic_notification),
                        ThemeUtils.getAccentColor(JoynPreferences.getUiTheme(context)))
                .setAutoCancel(true);
        Intrinsics.checkExpressionValueIsNotNull(builder, "NotificationCompat.Build…     .setAutoCancel(true)");
        this.builder = builder;
    }

    @NonNull
    public final NotificationCompat.Builder getBuilder() {
        return this.builder;
    }

    @NonNull
    public final SmsFallbackAuthNotificationBuilder withChatId(@NonNull ChatId chatId) {
        Intrinsics.checkParameterIsNotNull(chatId, "chatId");
        this.chatId = chatId;
        this.builder.setLargeIcon(NotificationHelper.loadChatIcon(chatId));
        PendingIntent pendingIntent = NotificationHelper.createChatContentIntent(this.context, chatId);
        this.builder.setContentIntent(pendingIntent);
        return this;
    }

    @NonNull
    public final SmsFallbackAuthNotificationBuilder withMessage(@NonNull ChatMessage chatMessage) {
        Intrinsics.checkParameterIsNotNull(chatMessage, "chatMessage");
        HistoryId historyId = chatMessage.getHistoryId();

        // The preview text is chosen in this order: plain message content, the sticker string,
        // then image, vCard, audio and video by MIME type. Anything else, including a null MIME
        // type, falls back to notification_file_sent.
        NotificationCompat.Builder builder = this.builder.setStyle(new NotificationCompat.BigTextStyle()
        .bigText(chatMessage.isMessage() ? chatMessage.getContent() : chatMessage.isSticker() ? this.context.getString(R.string.chat_location_sent) : chatMessage.getMimeType() != null && chatMessage.getMimeType().isImage() ? this.context.getString(R.string.notification_file_picture_sent) : chatMessage.getMimeType() != null && chatMessage.getMimeType().isVCard() ? this.context.getString(R.string.notification_vcard_sent) : chatMessage.getMimeType() != null && chatMessage.getMimeType().isAudio() ? this.context.getString(R.string.notification_audio_sent) :
                chatMessage.getMimeType() != null && chatMessage.getMimeType().isVideo() ? this.context.getString(R.string.notification_video_sent) :
                        this.context.getString(R.string.notification_file_sent)));
        Intrinsics.checkExpressionValueIsNotNull(builder, "builder.setStyle(Notific…sent)\n                }))");

        Context context = this.context;
        ChatId chatId = this.chatId;
        // Guards the withChatId-first precondition with Kotlin's uninitialized-property exception.
        if (chatId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chatId");
        }
        // Reject uses the negated historyId hash as its request code and accept uses the hash
        // itself. For a hash of 42 that gives -42 and 42, so the two intents for one message do
        // not replace each other.
        PendingIntent rejectPendingIntent = JobIntentServiceHelper.createPendingIntent(context,
                PendingIntentDispatcher.class, -historyId.hashCode(),
                ChatIntentService.createSmsFallbackAuthIntent(context, chatId, historyId, false),
                PendingIntent.FLAG_CANCEL_CURRENT);
        Intrinsics.checkExpressionValueIsNotNull(rejectPendingIntent, "JobIntentServiceHelper.c…tent.FLAG_CANCEL_CURRENT)");
        // Reject is added before accept, so the reject action is listed first.
        NotificationCompat.Builder withRejectAction = NotificationExtensionsKt.addActionWithLabel(builder, R.drawable.ic_transfer_notification_reject, R.string.notification_sms_fallback_auth_action_reject, rejectPendingIntent);

        ChatId chatId2 = this.chatId;
        if (chatId2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chatId");
        }
        PendingIntent acceptPendingIntent = JobIntentServiceHelper.createPendingIntent(this.context,
                PendingIntentDispatcher.class, historyId.hashCode(),
                ChatIntentService.createSmsFallbackAuthIntent(this.context, chatId2, historyId, true),
                PendingIntent.FLAG_CANCEL_CURRENT);
        Intrinsics.checkExpressionValueIsNotNull(acceptPendingIntent, "JobIntentServiceHelper.c…tent.FLAG_CANCEL_CURRENT)");
        NotificationExtensionsKt.addActionWithLabel(withRejectAction, R.drawable.ic_transfer_notification_accept, R.string.notification_sms_fallback_auth_action_accept, acceptPendingIntent);
        return this;
    }

    @NonNull
    public final Notification build() {
        // Can be called without withChatId or withMessage, which yields a notification with no
        // icon, text or actions.
        Notification notification = this.builder.build();
        Intrinsics.checkExpressionValueIsNotNull(notification, "builder.build()");
        return notification;
    }
}
