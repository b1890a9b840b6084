/*
 * Immutable holder for the details of an incoming file transfer being resumed. The constructor
 * copies each argument into a public final field and does nothing else, with no checks, so any of
 * the references may be null.
 */
package com.meldalio.rcslib.core.transfer;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * An interrupted incoming file transfer resumes in the given session.
 */
public final class IncomingFileTransferResumingEvent {

    public final ChatId chatId;

    public final PhoneNumber contact;

    public final String displayName;

    public final String sessionId;

    /**
     * Kept apart from sessionId; the two ids are stored as given, and nothing here ties one to the
     * other.
     */
    public final String chatSessionId;

    public final String fileName;

    public final String mimeType;

    public final String contentType;

    public final long fileSize;

    /**
     * Only the array reference is stored, not a copy, so a later change to the caller's array
     * shows through this field.
     */
    public final byte[] thumbnail;

    public IncomingFileTransferResumingEvent(ChatId chatId, PhoneNumber contact, String displayName,
            String sessionId, String chatSessionId, String fileName, String mimeType, String contentType,
            long fileSize, byte[] thumbnail) {
        this.chatId = chatId;
        this.contact = contact;
        this.displayName = displayName;
        this.sessionId = sessionId;
        this.chatSessionId = chatSessionId;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.contentType = contentType;
        this.fileSize = fileSize;
        this.thumbnail = thumbnail;
    }
}
