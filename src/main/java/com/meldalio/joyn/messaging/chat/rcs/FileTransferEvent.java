package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

/**
 * Event that signals the transfer of a file for a particular chat.
 */
public final class FileTransferEvent extends HistoryEvent {
    private final String filePath;

    public FileTransferEvent(ChatId chatId, HistoryId historyId, String filePath) {
        // The transfer type is always 4 for this event, so getTransferType() returns 4.
        super(chatId, historyId, 4);
        // The path is stored as given; nothing checks that the file exists.
        this.filePath = filePath;
    }

    /**
     * @return the file path.
     */
    public final String getFilePath() {
        return filePath;
    }
}
