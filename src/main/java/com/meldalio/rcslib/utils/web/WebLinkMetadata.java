package com.meldalio.rcslib.utils.web;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * What a web page tells about itself for a link preview: its title, description and image, and
 * the site it belongs to. Stored as JSON with the message, so the field names are the JSON names.
 */
public final class WebLinkMetadata implements Parcelable {

    public static final Parcelable.Creator CREATOR = new WebLinkMetadataCreator();

    private String url;

    private String title;

    private String description;

    private String imageUrl;

    private String siteName;

    public WebLinkMetadata(String url, String title, String imageUrl, String siteName) {
        this.url = url;
        this.title = title;
        this.imageUrl = imageUrl;
        this.siteName = siteName;
    }

    WebLinkMetadata(Parcel in) {
        url = in.readString();
        title = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        siteName = in.readString();
    }

    public final String getUrl() {
        return url;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getSiteName() {
        return siteName;
    }

    /**
     * The page gave nothing to show: no title, no description and no image.
     */
    public final boolean isFailed() {
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(description) && TextUtils.isEmpty(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(siteName);
    }
}
