/*
 * Builds the notification for a file arriving over the SMS path once its message is found. The
 * confirmation names only the readable file size. The shared accessBuildMessageNotification path
 * then builds it, with the flag set to true and the manager's video action as the style hook.
 */
package com.meldalio.joyn.notifications;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.files.FilePathUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import timber.log.Timber;

final class SmsFileNotificationAction extends Lambda implements Function1 {
    final ChatNotificationManager manager;
    final long fileSize;
    final boolean autoAccept;
    final ChatId chatId;
    final HistoryId historyId;

    SmsFileNotificationAction(ChatNotificationManager chatNotificationManager, long fileSize, boolean autoAccept, ChatId chatId, HistoryId historyId) {
        super(1);
        this.manager = chatNotificationManager;
        this.fileSize = fileSize;
        this.autoAccept = autoAccept;
        this.chatId = chatId;
        this.historyId = historyId;
    }

    @Override
    public final Object invoke(Object obj) {
        ChatMessage chatMessage = (ChatMessage) obj;
        if (chatMessage != null) {
            // Unlike the plain file-transfer notification, this text includes no file name.
            String confirmation = this.manager.getContext().getString(R.string.notification_sms_file_confirmation, FilePathUtils.formatFileSize(this.fileSize));
            Intrinsics.checkExpressionValueIsNotNull(confirmation, "context.getString(\n     \u2026FileSizeString(fileSize))");
            // FileTransferNotificationAction uses buildDefaultMessageNotification without this
            // flag, while VCardNotificationAction passes false here.
            ChatNotificationManager.accessBuildMessageNotification(this.manager, chatMessage, this.fileSize, this.autoAccept, confirmation, true, this.manager.newVideoAction());
        } else {
            // With a null message, a warning is logged and nothing is posted.
            Timber.w("Can't show sms transfer notification. ChatId: " + this.chatId + " History: " + this.historyId);
        }
        return Unit.INSTANCE;
    }
}
