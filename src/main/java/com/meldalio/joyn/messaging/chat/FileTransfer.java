package com.meldalio.joyn.messaging.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.files.MimeType;

import java.io.File;

/**
 * A file picked for sending: its path, type and size, the thumbnail stored with the outgoing
 * message and, once stored, the message and history ids. Parcelable, so the preview screen can
 * hand it back to the chat.
 */
public final class FileTransfer implements Parcelable {

    public static final Parcelable.Creator CREATOR = new FileTransferCreator();

    private String filePath;
    private MimeType mimeType;
    private long fileSize;
    private byte[] data;
    private String msgId;
    private HistoryId historyId;

    /**
     * The type is read from the file name and the size from the file as it is now.
     */
    public FileTransfer(String filePath) {
        setFilePath(filePath);
    }

    FileTransfer(@NonNull Parcel src) {
        this.filePath = src.readString();
        String type = src.readString();
        this.mimeType = type != null ? MimeType.fromMimeType(type) : MimeType.fromUrl(filePath);
        this.fileSize = src.readLong();
        this.data = src.createByteArray();
        this.msgId = src.readString();
        this.historyId = src.readParcelable(HistoryId.class.getClassLoader());
    }

    public final String getFilePath() {
        return filePath;
    }

    /**
     * A new path (for example after the file was copied or resized) also renews type and size.
     */
    public final void setFilePath(String filePath) {
        this.filePath = filePath;
        this.mimeType = MimeType.fromUrl(filePath);
        this.fileSize = filePath != null ? new File(filePath).length() : 0L;
    }

    public final MimeType getMimeType() {
        return mimeType;
    }

    public final long getFileSize() {
        return fileSize;
    }

    /**
     * Thumbnail of the file, stored with the outgoing message; null when none was made.
     */
    public final byte[] getData() {
        return data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final String getMsgId() {
        return msgId;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final HistoryId getHistoryId() {
        return historyId;
    }

    public final void setHistoryId(HistoryId historyId) {
        this.historyId = historyId;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(mimeType != null ? mimeType.toString() : null);
        dest.writeLong(fileSize);
        dest.writeByteArray(data);
        dest.writeString(msgId);
        dest.writeParcelable(historyId, flags);
    }

    @Override
    public final String toString() {
        return "FileTransfer{" + filePath + ", " + mimeType + ", " + fileSize + " bytes, msgId=" + msgId + "}";
    }
}
