/*
 * Builds the incoming file-transfer notification once the chat message has been looked up. The
 * confirmation text combines the bare file name with a readable size. ChatNotificationManager's
 * shared message-notification path then builds the notification, using the group action as its
 * style hook.
 */
package com.meldalio.joyn.notifications;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.files.FilePathUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import timber.log.Timber;

final class FileTransferNotificationAction extends Lambda implements Function1 {
    final ChatNotificationManager manager;
    final String fileName;
    final long fileSize;
    final boolean autoAccept;
    final ChatId chatId;
    final HistoryId historyId;

    FileTransferNotificationAction(ChatNotificationManager chatNotificationManager, String fileName, long fileSize, boolean autoAccept, ChatId chatId, HistoryId historyId) {
        super(1);
        this.manager = chatNotificationManager;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.autoAccept = autoAccept;
        this.chatId = chatId;
        this.historyId = historyId;
    }

    @Override
    public final Object invoke(Object obj) {
        ChatMessage chatMessage = (ChatMessage) obj;
        // A missing message only logs a warning; no notification is shown.
        if (chatMessage != null) {
            RcsApplication application = this.manager.getContext();
            Object[] formatArgs = new Object[2];
            String name;
            // A null path and a path that yields no file name both end in an empty name, so the
            // format string always gets two arguments.
            if (this.fileName == null || (name = FilePathUtils.getFileNameFromPath(this.fileName)) == null) {
                name = "";
            }
            formatArgs[0] = name;
            formatArgs[1] = FilePathUtils.formatFileSize(this.fileSize);
            String confirmation = application.getString(R.string.notification_file_confirmation, formatArgs);
            Intrinsics.checkExpressionValueIsNotNull(confirmation, "confirmation");
            ChatNotificationManager.buildDefaultMessageNotification(this.manager, chatMessage, this.fileSize, this.autoAccept, confirmation, this.manager.newGroupAction());
        } else {
            Timber.w("Can't show file transfer notification. ChatId: " + this.chatId + " History: " + this.historyId);
        }
        // Unit is returned in both branches, because Function1 must yield a result.
        return Unit.INSTANCE;
    }
}
