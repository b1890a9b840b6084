package com.meldalio.rcslib.core.message;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * A 1-1 file transfer invitation received while a call with the sender is connected. The MIME type
 * is the content's encoding; the timestamp is the server date, 0 when the server sent none.
 */
public final class InCallFileTransferEvent {

    public final PhoneNumber contact;

    public final String displayName;

    public final String sessionId;

    public final long timestamp;

    public final String fileName;

    public final String mimeType;

    public final String subType;

    public final long fileSize;

    public final byte[] thumbnail;

    public InCallFileTransferEvent(PhoneNumber contact, String displayName, String sessionId, long timestamp,
            String fileName, String mimeType, String subType, long fileSize, byte[] thumbnail) {
        this.contact = contact;
        this.displayName = displayName;
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.subType = subType;
        this.fileSize = fileSize;
        this.thumbnail = thumbnail;
    }
}
