package com.meldalio.rcslib.core.transfer;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * Incoming file transfer invitation. mimeType is the content's encoding and contentType its
 * subtype; contributionId is the chat session id of an HTTP transfer, else null; timestamp is the
 * server date, 0 when the server sent none.
 */
public final class FileTransferInvitationEvent {

    public final ChatId chatId;

    public final PhoneNumber contact;

    public final String contactName;

    public final String sessionId;

    public final boolean autoAccept;

    public final String contributionId;

    public final long timestamp;

    public final String fileName;

    public final String mimeType;

    public final String contentType;

    public final long fileSize;

    public final byte[] thumbnail;

    public FileTransferInvitationEvent(ChatId chatId, PhoneNumber contact, String contactName, String sessionId,
            boolean autoAccept, String contributionId, long timestamp, String fileName, String mimeType,
            String contentType, long fileSize, byte[] thumbnail) {
        this.chatId = chatId;
        this.contact = contact;
        this.contactName = contactName;
        this.sessionId = sessionId;
        this.autoAccept = autoAccept;
        this.contributionId = contributionId;
        this.timestamp = timestamp;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.contentType = contentType;
        this.fileSize = fileSize;
        this.thumbnail = thumbnail;
    }
}
