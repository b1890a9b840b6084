/*
 * Describes one file transfer: chat id, phone number, display name, session id, file name, MIME
 * type, size and raw bytes, all set once.
 */
package com.meldalio.rcslib.core.transfer;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class FileTransferInfo {

    public final ChatId chatId;

    public final PhoneNumber number;

    public final String displayName;

    public final String sessionId;

    public final String fileName;

    public final String mimeType;

    public final long size;

    /**
     * Only the array reference is final. The bytes are shared with the caller and stay writable.
     */
    public final byte[] data;

    /**
     * The size is stored apart from data.length, and no argument is checked.
     */
    public FileTransferInfo(ChatId chatId, PhoneNumber number, String displayName, String sessionId,
            String fileName, String mimeType, long size, byte[] data) {
        this.chatId = chatId;
        this.number = number;
        this.displayName = displayName;
        this.sessionId = sessionId;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.size = size;
        this.data = data;
    }

}
