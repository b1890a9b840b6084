/*
 * Background rejection of an incoming file transfer: it removes the transfer's chat history entry,
 * then rejects the session.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import timber.log.Timber;

final class RejectFileTransferTask implements Runnable {
    final FileTransferAcceptFragment fragment;

    RejectFileTransferTask(FileTransferAcceptFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        try {
            // Remove the file share from the chat history
            HistoryId messageId = fragment.chatService.findHistoryIdBySessionId(fragment.transferSession.getSessionId());
            // The history id comes from the session id of the transfer found at connect time; if
            // transferSession is null, the exception is caught below and logged.
            ChatId chatId = fragment.chatService.getChatIdOf(messageId);
            if (fragment.chatService.deleteHistoryEntry(chatId, messageId)) {
                Timber.i("File share removed from chat history.");
            }
        } catch (Exception e) {
            Timber.i(e, "Fail to remove the file share from chat history");
        }
        // A separate try block, so a failed history deletion does not stop the rejection.
        try {
            // Reject the session
            fragment.transferSession.rejectSession();
        } catch (Exception e) {
            Timber.i(e, "Fail to reject the file share");
        }
    }
}
