/*
 * Holds an outgoing MMS while it is composed and sent: its history id, its row Uri in the message
 * store, an ordered list of text and media parts, and the value kept as subject, which the sending
 * service uses as the recipient address. Parts are appended through addContent and addText.
 * Iterating reads them back in insertion order, and that is the order in which the service builds
 * the PDU body. The object travels as a Parcelable, written by writeToParcel and rebuilt by the
 * private Parcel constructor through MmsCreator, so both must handle the fields in the same order.
 */
package com.meldalio.joyn.messaging.chat.mms;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.mms.MmsContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Mms implements Iterable<MmsContent>, Parcelable {

    /**
     * MmsProcessor creates this as a temporary id, which MmsIntentService replaces with the stored
     * row's id before sending.
     */
    private HistoryId historyId;
    /**
     * Stays null until the service creates the row in the MMS store.
     */
    private Uri uri;
    private List<MmsContent> contents = new ArrayList();
    private String subject;

    public Mms(HistoryId historyId, String subject) {
        this.historyId = historyId;
        this.subject = subject;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (history id, Uri, contents,
     * subject); changing one side alone corrupts every field after it.
     */
    private Mms(Parcel parcel) {
        ClassLoader classLoader = getClass().getClassLoader();
        historyId = parcel.readParcelable(classLoader);
        uri = parcel.readParcelable(classLoader);
        parcel.readList(contents, classLoader);
        subject = parcel.readString();
    }

    Mms(Parcel parcel, byte ignored) {
        this(parcel);
    }

    public final HistoryId getHistoryId() {
        return historyId;
    }

    public final void setUri(Uri uri) {
        this.uri = uri;
    }

    public final void setHistoryId(HistoryId historyId) {
        this.historyId = historyId;
    }

    public final void addContent(MimeType mimeType, Uri uri) {
        // A null mimeType is stored as the string "null".
        contents.add(new MmsContent(String.valueOf(mimeType), uri));
    }

    public final void addText(String text) {
        contents.add(new MmsContent("text/plain", text));
    }

    public final String getSubject() {
        return subject;
    }

    public final Uri getUri() {
        return uri;
    }

    public final int getContentCount() {
        return contents.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Iterator<MmsContent> iterator() {
        return contents.iterator();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(historyId, flags);
        parcel.writeParcelable(uri, flags);
        parcel.writeList(contents);
        parcel.writeString(subject);
    }

    public static final Parcelable.Creator<Mms> CREATOR = new MmsCreator();
}
