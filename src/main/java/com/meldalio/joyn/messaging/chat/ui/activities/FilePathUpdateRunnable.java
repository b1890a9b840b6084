/*
 * Pushes a file transfer's updated path into its chat row: logs the path, finds the item by the
 * transfer's history id and, when found, replaces its content and rebinds that one position.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import timber.log.Timber;

final class FilePathUpdateRunnable implements Runnable {
    final BaseChatActivity.SendFileTask task;
    final BaseChatActivity activity;

    FilePathUpdateRunnable(BaseChatActivity.SendFileTask sendFileTask, BaseChatActivity baseChatActivity) {
        this.task = sendFileTask;
        this.activity = baseChatActivity;
    }

    @Override
    public final void run() {
        Timber.i("File transfer path updated to %1$s", this.task.transfer.getFilePath());
        ChatItem item = this.activity.chatItems.getChatItem(this.task.transfer.getHistoryId());
        // A transfer with no loaded chat item gets only the log line.
        if (item != null) {
            item.setContent(this.task.transfer.getFilePath());
            this.activity.chatAdapter.notifyItemChanged(this.activity.chatAdapter.getPositionOf(item));
        }
    }
}
