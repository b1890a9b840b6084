/*
 * Builds the MMS notification for a chat once the message lookup has returned a message. An
 * auto-accepted MMS shows a fixed received text. Otherwise the text states the size and expiry,
 * and a download action starts MmsIntentService through PendingIntentDispatcher. Both variants use
 * file style for alerts and share the chatId-based id and messages tag with text notifications.
 */
package com.meldalio.joyn.notifications;

import android.app.PendingIntent;
import android.content.Context;

import com.meldalio.joyn.PendingIntentDispatcher;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.DateTimeUtils;
import com.meldalio.joyn.messaging.chat.mms.MmsIntentService;
import com.meldalio.joyn.messaging.chat.mms.MmsNotification;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.jobs.JobIntentServiceHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import timber.log.Timber;

final class MmsNotificationAction extends Lambda implements Function1 {
    final ChatNotificationManager manager;
    final ChatId chatId;
    final boolean autoAccepted;
    final MmsNotification mmsNotification;

    MmsNotificationAction(ChatNotificationManager chatNotificationManager, ChatId chatId, boolean autoAccepted, MmsNotification mmsNotification) {
        super(1);
        this.manager = chatNotificationManager;
        this.chatId = chatId;
        this.autoAccepted = autoAccepted;
        this.mmsNotification = mmsNotification;
    }

    @Override
    public final Object invoke(Object obj) {
        ChatMessage chatMessage = (ChatMessage) obj;
        // The message is only checked for null; the sender and texts come from chatId and
        // mmsNotification.
        if (chatMessage != null) {
            Timber.v("Show MMS notification " + ("[chatId=" + this.chatId + "; autoAccepted=" + this.autoAccepted + "]"), new Object[0]);
            String text = this.manager.getContext().getString(R.string.notification_mms_received);
            String contactName = NotificationHelper.getContactName(this.chatId.peer);
            MessagingNotificationBuilder builder = new MessagingNotificationBuilder((Context) this.manager.getContext()).setChatId(this.chatId);
            if (this.autoAccepted) {
                Intrinsics.checkExpressionValueIsNotNull(text, "message");
                Intrinsics.checkExpressionValueIsNotNull(contactName, "sender");
                // The displayed time is the current time, not a message timestamp.
                builder.addMessage(text, System.currentTimeMillis(), contactName);
            } else {
                // Integer division rounds down to whole KB, so 1536 bytes show as 1KB and anything
                // under 1024 bytes shows as 0KB.
                String size = (this.mmsNotification.getSize() / 1024) + "KB";
                String formatHistoryDate = DateTimeUtils.formatHistoryDate(this.mmsNotification.getExpiryTime(), false);
                text = this.manager.getContext().getString(R.string.notification_mms_confirmation, size, formatHistoryDate);
                // Request code 0 with FLAG_CANCEL_CURRENT cancels an earlier matching pending
                // intent, so only the latest one stays valid; FLAG_ONE_SHOT lets it fire just
                // once.
                PendingIntent pendingIntent = JobIntentServiceHelper.createPendingIntent((Context) this.manager.getContext(), PendingIntentDispatcher.class, 0, MmsIntentService.buildDownloadIntent((Context) this.manager.getContext(), this.mmsNotification), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
                Intrinsics.checkExpressionValueIsNotNull(text, "confirmation");
                Intrinsics.checkExpressionValueIsNotNull(contactName, "sender");
                MessagingNotificationBuilder withMessage = builder.addMessage(text, System.currentTimeMillis(), contactName);
                Intrinsics.checkExpressionValueIsNotNull(pendingIntent, "pendingIntent");
                withMessage.addAction(R.drawable.ic_transfer_notification_download, R.string.notification_mms_action_button_download, pendingIntent);
            }
            // In LegacyNotificationHelper this alerts only when slot C of the rate limiter allows
            // it.
            this.manager.applyFileStyle(builder.getBuilder());
            ChatNotificationManager.accessLaunchNotification(this.manager, "message_plus_messages_notification", this.chatId.hashCode(), builder.build());
        } else {
            // A missing message posts nothing.
            Timber.w("Not possible process SMS notification.");
        }
        return Unit.INSTANCE;
    }
}
