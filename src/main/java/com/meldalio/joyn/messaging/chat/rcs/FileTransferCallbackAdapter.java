/*
 * Connects the expiry scheduler's callbacks to the controller. Expired session IDs come from the
 * controller's history service. An expired entry refreshes the controller's notifications. A
 * status change goes straight to the static messaging API.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessageStatus;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

import java.util.HashSet;

final class FileTransferCallbackAdapter implements FileTransferExpiryScheduler.Listener {

    // @formatter:off
    final FileTransferController controller;


    FileTransferCallbackAdapter(FileTransferController controller) {
        // @formatter:on
        this.controller = controller;
    }

    @Override
    public HashSet<String> getSessionIds() {
        // Reads the controller's field on each call rather than keeping it, because this adapter
        // is built in a field initializer before the controller's constructor injects its
        // services.
        return controller.chatHistoryService.getExpiredFileTransferIds();
    }

    @Override
    public void onFileExpired(HistoryId historyId, ChatId chatId) {
        // The controller ignores outgoing history IDs here, so only incoming expirations change
        // the notifications.
        controller.updateNotifications(chatId, historyId);
    }

    @Override
    public void setTransferState(final String sessionId, final MessageStatus state) {
        MessagingApi3.setFileStatus(sessionId, state);
    }
}
