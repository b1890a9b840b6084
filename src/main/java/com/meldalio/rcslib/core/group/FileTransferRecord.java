package com.meldalio.rcslib.core.group;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class FileTransferRecord {

    public final PhoneNumber number;

    public final String name;

    public final String sessionId;

    public final String fileName;

    public final String mimeType;

    public final long size;

    public final byte[] data;

    public FileTransferRecord(PhoneNumber number, String name, String sessionId, String fileName,
            String mimeType, long size, byte[] data) {
        this.number = number;
        this.name = name;
        this.sessionId = sessionId;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.size = size;
        this.data = data;
    }

    /**
     * Short form: fileName and mimeType stay null, and data is still stored by reference.
     */
    public FileTransferRecord(PhoneNumber number, String name, String sessionId, byte[] data) {
        this.number = number;
        this.name = name;
        this.sessionId = sessionId;
        this.fileName = null;
        this.mimeType = null;
        // This 0 cannot be told apart from a size of 0 given to the full constructor.
        this.size = 0;
        this.data = data;
    }

}
