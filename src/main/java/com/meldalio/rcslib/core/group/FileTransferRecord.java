package com.meldalio.rcslib.core.group;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class FileTransferRecord {

    public final PhoneNumber number;

    public final String name;

    public final String fileName;

    public final String fileType;

    public final String fileUrl;

    public final long timestamp;

    public final byte[] data;

    public FileTransferRecord(PhoneNumber number, String name, String fileName, String fileType,
            String fileUrl, long timestamp, byte[] data) {
        this.number = number;
        this.name = name;
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileUrl = fileUrl;
        this.timestamp = timestamp;
        this.data = data;
    }

    /**
     * Short form: fileType and fileUrl stay null, and data is still stored by reference.
     */
    public FileTransferRecord(PhoneNumber number, String name, String fileName, byte[] data) {
        this.number = number;
        this.name = name;
        this.fileName = fileName;
        this.fileType = null;
        this.fileUrl = null;
        // This 0 cannot be told apart from a timestamp of 0 given to the full constructor.
        this.timestamp = 0;
        this.data = data;
    }

}
