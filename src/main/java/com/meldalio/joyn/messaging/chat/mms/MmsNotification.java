/*
 * Describes an MMS still waiting on the server: its history id, the Uri to fetch it from, the
 * sender contact, title, timestamp, size and expiry time. It is built in MmsIntentService through
 * MmsNotificationBuilder, or from a chat item by MmsUtils.toNotification. The service later reads
 * its Uri, contact and expiry to run the download. It travels inside intents as a Parcelable,
 * rebuilt through MmsNotificationCreator.
 */
package com.meldalio.joyn.messaging.chat.mms;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldalio.rcslib.core.api.messaging.HistoryId;

public class MmsNotification implements Parcelable {

    private HistoryId historyId;
    private Uri uri;
    private String contact;
    private String title;
    private long timestamp;
    private long size;
    /**
     * MmsIntentService compares this with System.currentTimeMillis, so it is in milliseconds; the
     * default of 0 counts as expired.
     */
    private long expiryTime;

    public MmsNotification(HistoryId historyId, Uri uri) {
        this.historyId = historyId;
        this.uri = uri;
    }

    /**
     * The field order here must match writeToParcel exactly: history id, Uri, contact, title,
     * timestamp, size, expiry.
     */
    private MmsNotification(Parcel parcel) {
        ClassLoader classLoader = getClass().getClassLoader();
        historyId = parcel.readParcelable(classLoader);
        uri = parcel.readParcelable(classLoader);
        contact = parcel.readString();
        title = parcel.readString();
        timestamp = parcel.readLong();
        size = parcel.readLong();
        expiryTime = parcel.readLong();
    }

    /**
     * The byte is ignored; it only gives the creator a package-visible route to the private
     * constructor.
     */
    MmsNotification(Parcel parcel, byte ignored) {
        this(parcel);
    }

    public final HistoryId getHistoryId() {
        return historyId;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setContact(String contact) {
        this.contact = contact;
    }

    public final Uri getUri() {
        return uri;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final long getSize() {
        return size;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getContact() {
        return contact;
    }

    public final void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(historyId, flags);
        parcel.writeParcelable(uri, flags);
        parcel.writeString(contact);
        parcel.writeString(title);
        parcel.writeLong(timestamp);
        parcel.writeLong(size);
        parcel.writeLong(expiryTime);
    }

    public static final Parcelable.Creator<MmsNotification> CREATOR = new MmsNotificationCreator();

    public final long getExpiryTime() {
        return expiryTime;
    }
}
