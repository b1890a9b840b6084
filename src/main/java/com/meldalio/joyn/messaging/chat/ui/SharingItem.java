/*
 * Shows a transferred file in the chat with its caption, progress, size and in-memory data. Raw
 * transfer statuses passed to setState are mapped to list states through convertState.
 */
package com.meldalio.joyn.messaging.chat.ui;

import android.os.Parcel;

import com.meldalio.rcslib.core.api.messaging.HistoryId;

public class SharingItem extends ChatItem {

    private int 		progress;
    private long 		fileSize;

    private byte[] 		data;

    private String 		caption;

    public static final Creator<SharingItem> CREATOR = new SharingItemCreator();

    /**
     * Reads progress and fileSize after ChatItem's fields, matching writeToParcel. Caption and
     * data are not parcelled and come back null.
     */
    SharingItem(final Parcel in) {

        super(in);

        progress = in.readInt();
        fileSize = in.readLong();
    }

    SharingItem(HistoryId  historyId,
                String     peer,
                long       localTimestamp,
                long       serverTimestamp,
                String     content,
                int        state,
                int        direction,
                int        type) {

        // Builds the item with no caption and with read set to false.
        this(historyId, peer, localTimestamp, serverTimestamp, content, null, state, direction, false, type);
    }

    SharingItem(HistoryId  historyId,
                String     peer,
                long       localTimestamp,
                long       serverTimestamp,
                String     content,
                String     caption,
                int        state,
                int        direction,
                boolean    read,
                int        type) {

        super(historyId, peer, localTimestamp, serverTimestamp, content, state, direction, read, type);

        this.caption = caption;
    }

    @Override
    public final String getCaption() {

        return caption;
    }

    @Override
    public final void setData(byte[] data) {

        this.data = data;
    }

    @Override
    public final int getProgress() {

        return progress;
    }

    @Override
    public final byte[] getData() {

        return data;
    }

    @Override
    public final void setState(int state) {

        // Only setState converts; the constructors store the state as given. For example, raw
        // status 11 becomes STATE_SENT (5). That makes isDownloaded true, so super.setState can
        // read a vCard or audio file for the display text.
        super.setState(convertState(state));
    }

    @Override
    public final void setProgress(int value) {

        progress = value;
    }

    public final void setFileSize(long value) {

        fileSize = value;
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        dest.writeInt(progress);
        dest.writeLong(fileSize);
    }
}
