/*
 * Builds the notification shown when a file transfer finishes, once its chat message has been
 * found. The MIME type and the direction choose the content. Received images get a downscaled big
 * picture and a wearable image page, and received vCards get a wearable text page. Every other
 * case gets a sender line from a string picked by type and direction. A car extender is always
 * added, and the alert style comes from applyQuietAlert. The result is posted under the same tag
 * and chatId-based id as the text and MMS notifications.
 */
package com.meldalio.joyn.notifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.brasavik.rcs.utils.ImageResizeUtils;
import com.meldalio.joyn.R;
import com.meldalio.joyn.automotive.CarNotificationBuilder;
import com.meldalio.joyn.wearable.WearableNotifications;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.files.MimeType;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import timber.log.Timber;

final class FinishedFileNotificationAction extends Lambda implements Function1 {
    final ChatNotificationManager manager;
    final ChatId chatId;
    final String contactName;
    final MimeType contentType;
    final String filePath;
    final boolean isReceived;
    final HistoryId historyId;

    FinishedFileNotificationAction(ChatNotificationManager chatNotificationManager, ChatId chatId, String contactName, MimeType mimeType, String filePath, boolean isReceived, HistoryId historyId) {
        super(1);
        this.manager = chatNotificationManager;
        this.chatId = chatId;
        this.contactName = contactName;
        this.contentType = mimeType;
        this.filePath = filePath;
        this.isReceived = isReceived;
        this.historyId = historyId;
    }

    @Override
    public final Object invoke(Object obj) {
        ChatMessage chatMessage = (ChatMessage) obj;
        if (chatMessage != null) {
            // The contactName field only feeds this log line; the text below uses the name
            // resolved from the message's contact.
            Timber.v("Show file transfer finished notification " + ("[chatId=" + this.chatId + "; contact=" + this.contactName + "; mime type=" + this.contentType + "; file=" + this.filePath + "]"), new Object[0]);
            String contactName = NotificationHelper.getContactName(chatMessage.getContact());
            FinishedFtNotificationBuilder builder = new FinishedFtNotificationBuilder((Context) this.manager.getContext()).setChatId(this.chatId);
            // The car extender is added before the type branches, so every file type gets it.
            builder = builder.extend((NotificationCompat.Extender) CarNotificationBuilder.createCarExtender(this.manager.getContext(), this.chatId));
            if (this.contentType.isImage()) {
                if (this.isReceived) {
                    // A null bitmap makes the following check throw, so no notification is posted.
                    Bitmap downscaledRotatedBitmap = ImageResizeUtils.getDownscaledRotatedBitmap(NotificationHelper.resolveFilePath(this.filePath));
                    Intrinsics.checkExpressionValueIsNotNull(downscaledRotatedBitmap, "it");
                    builder.setBigPicture(downscaledRotatedBitmap);
                    builder.extend((NotificationCompat.Extender) WearableNotifications.withImagePage(this.manager.getContext(), this.chatId, this.filePath));
                } else {
                    Intrinsics.checkExpressionValueIsNotNull(contactName, "contactName");
                    builder.setSenderMessage(R.string.notification_file_picture_sent, contactName);
                }
            } else if (this.contentType.isVCard()) {
                if (this.isReceived) {
                    FinishedFtNotificationBuilder withTextPage = builder.extend((NotificationCompat.Extender) WearableNotifications.withTextPage(this.manager.getContext(), this.chatId, this.filePath));
                    Intrinsics.checkExpressionValueIsNotNull(contactName, "contactName");
                    withTextPage.setSenderMessage(R.string.notification_vcard_received, contactName);
                } else {
                    Intrinsics.checkExpressionValueIsNotNull(contactName, "contactName");
                    builder.setSenderMessage(R.string.notification_vcard_sent, contactName);
                }
            } else {
                // Starts from the generic file string, which audio and video then override; for
                // example, a received audio file ends at notification_audio_received.
                int i = this.isReceived ? R.string.notification_file_received : R.string.notification_file_sent;
                if (this.contentType.isAudio()) {
                    i = this.isReceived ? R.string.notification_audio_received : R.string.notification_audio_sent;
                } else if (this.contentType.isVideo()) {
                    i = this.isReceived ? R.string.notification_video_received : R.string.notification_video_sent;
                }
                Intrinsics.checkExpressionValueIsNotNull(contactName, "contactName");
                builder.setSenderMessage(i, contactName);
            }
            boolean canShowQuickReply = false;
            // By operator precedence, audio qualifies only when received, while images and videos
            // qualify in both directions; other types skip the lookup and stay false.
            if ((this.isReceived && this.contentType.isAudio()) || this.contentType.isImage() || this.contentType.isVideo()) {
                canShowQuickReply = ChatNotificationManager.accessCanShowQuickReply(this.manager, this.historyId);
            }
            // In LegacyNotificationHelper this never alerts, and it sets high priority only when
            // canShowQuickReply is false.
            this.manager.applyQuietAlert(canShowQuickReply, builder.getBuilder());
            ChatNotificationManager.accessLaunchNotification(this.manager, "message_plus_messages_notification", this.chatId.hashCode(), builder.build());
        } else {
            // Without a message, nothing is built or posted.
            Timber.w("Not possible process finished file notification.");
        }
        return Unit.INSTANCE;
    }
}
