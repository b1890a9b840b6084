package com.meldalio.rcslib.mms;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One part of an outgoing MMS: a text, or a file at a uri, with its MIME type.
 */
public final class MmsContent implements Parcelable {

    public static final Parcelable.Creator<MmsContent> CREATOR = new Parcelable.Creator<MmsContent>() {
        @Override
        public MmsContent createFromParcel(Parcel in) {
            return new MmsContent(in);
        }

        @Override
        public MmsContent[] newArray(int size) {
            return new MmsContent[size];
        }
    };

    private final String mimeType;

    private final String text;

    private final Uri uri;

    public MmsContent(String mimeType, Uri uri) {
        this.mimeType = mimeType;
        this.uri = uri;
        this.text = null;
    }

    public MmsContent(String mimeType, String text) {
        this.mimeType = mimeType;
        this.text = text;
        this.uri = null;
    }

    private MmsContent(Parcel in) {
        mimeType = in.readString();
        text = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public final String getMimeType() {
        return mimeType;
    }

    /**
     * The text of a text part; null for a file part.
     */
    public final String getText() {
        return text;
    }

    /**
     * The file of a file part; null for a text part.
     */
    public final Uri getUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mimeType);
        dest.writeString(text);
        dest.writeParcelable(uri, flags);
    }
}
