/*
 * Chat-history event that carries a transferred file's payload: the contact, a TransferInfo, an
 * encryption flag, the raw bytes and a size. All are fixed at construction and exposed through
 * getters.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

public final class FileTransferDataEvent extends ChatHistoryEvent {

    private final String    contact;
    private final TransferInfo transferInfo;
    private final boolean   encrypted;
    /**
     * The array is stored as passed and returned as-is by getData, so every holder of the event
     * shares one array and sees any change made through another reference.
     */
    private final byte[]    data;
    /**
     * The size is stored separately and is never compared with data.length, so the two values can
     * differ.
     */
    private final long      size;

    public FileTransferDataEvent(ChatId chatId, HistoryId historyId, String contact,
            TransferInfo transferInfo, boolean encrypted, byte[] data, long size) {
        super(chatId, historyId);
        this.contact = contact;
        this.transferInfo = transferInfo;
        this.encrypted = encrypted;
        this.data = data;
        this.size = size;
    }

    public final String getContact() {
        return contact;
    }

    public final TransferInfo getTransferInfo() {
        return transferInfo;
    }

    public final boolean isEncrypted() {
        return encrypted;
    }

    public final byte[] getData() {
        return data;
    }

    public final long getSize() {
        return size;
    }
}
