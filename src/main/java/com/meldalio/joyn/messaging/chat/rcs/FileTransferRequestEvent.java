/*
 * Immutable event that bundles a chat id and history id with the contact, the TransferInfo
 * describing the file, and a timestamp, all set once in the constructor.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

public final class FileTransferRequestEvent extends ChatHistoryEvent {

    private final String          contact;
    private final TransferInfo    transferInfo;
    /**
     * The timestamp is kept as a raw long; the class does not check or convert it.
     */
    private final long            timestamp;

    public FileTransferRequestEvent(ChatId chatId, HistoryId historyId, String contact,
            TransferInfo transferInfo, long timestamp) {
        super(chatId, historyId);
        this.contact = contact;
        this.transferInfo = transferInfo;
        this.timestamp = timestamp;
    }
}
