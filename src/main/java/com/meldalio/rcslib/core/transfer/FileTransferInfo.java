package com.meldalio.rcslib.core.transfer;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class FileTransferInfo {

    public final ChatId chatId;

    public final PhoneNumber number;

    public final String fileName;

    public final String fileType;

    public final String fileUrl;

    public final String fileId;

    /**
     * Size is taken as given; nothing ties it to data.length.
     */
    public final long size;

    /**
     * Holds the caller's array itself; later writes to it show through this field.
     */
    public final byte[] data;

    public FileTransferInfo(ChatId chatId, PhoneNumber number, String fileName, String fileType,
            String fileUrl, String fileId, long size, byte[] data) {
        this.chatId = chatId;
        this.number = number;
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileUrl = fileUrl;
        this.fileId = fileId;
        this.size = size;
        this.data = data;
    }

}
