/*
 * Tracks the download of a file that belongs to an SMS fallback history record. Each callback
 * first writes the record's fallback content and transfer state, then posts an event for the chat.
 * Start and failure store an empty path and post a HistoryEvent. Completion stores the downloaded
 * path and posts a FileTransferEvent that carries it.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.FileTransferUtils;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.SmsMetadataHelper;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

final class FileTransferSmsListener implements FileTransferUtils.DownloadListener {
    final RcsChatController outer;
    final HistoryId historyId;
    final ChatId chatId;

    FileTransferSmsListener(RcsChatController outer, HistoryId historyId, ChatId chatId) {
        this.outer = outer;
        this.historyId = historyId;
        this.chatId = chatId;
    }

    @Override
    public void onStarted() {
        Timber.d("SMS fallback file transfer started.");
        // The state is marked PROGRESS before the event is posted, so the event is sent only after
        // the record holds the new state.
        SmsMetadataHelper.setSmsFallbackContent(historyId.getRecordId(), "",
                FileTransferUtils.TransferState.PROGRESS);
        EventBus.getDefault().post(new HistoryEvent(chatId, historyId, 1));
    }

    @Override
    public void onFinished(String filePath) {
        Timber.d("SMS fallback file transfer result: %1$s", filePath);
        // Only this callback records a real path: the DOWNLOADED state is stored together with the
        // path the download reports.
        SmsMetadataHelper.setSmsFallbackContent(historyId.getRecordId(), filePath,
                FileTransferUtils.TransferState.DOWNLOADED);
        EventBus.getDefault().post(new FileTransferEvent(chatId, historyId, filePath));
    }

    @Override
    public void onFailed() {
        Timber.d("SMS fallback file transfer error.");
        // A failure clears the stored path back to empty and sets FAILED, so the record keeps no
        // path from an earlier attempt.
        SmsMetadataHelper.setSmsFallbackContent(historyId.getRecordId(), "",
                FileTransferUtils.TransferState.FAILED);
        EventBus.getDefault().post(new HistoryEvent(chatId, historyId, -1));
    }
}
