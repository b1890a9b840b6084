/*
 * Chat-history event posted when a file transfer completes, carrying a filename and a MIME type.
 * FileTransferSessionListener fills the filename with the content URI it received.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.files.MimeType;

public final class FileTransferStartedEvent extends ChatHistoryEvent {

    private final String  filename;
    private final MimeType  mimeType;

    public FileTransferStartedEvent(ChatId chatID, HistoryId historyId, String filename,
                                    MimeType mimeType) {
        super(chatID, historyId);
        this.filename = filename;
        this.mimeType = mimeType;
    }

    public final String getFilename() {
        return filename;
    }
}
