/*
 * Holds an optional MIME type string and answers category questions about it by delegating to
 * MimeManager. Instances come only from the static factories. fromUri and fromFile reduce their
 * input to a name or URL, fromUrl extracts an extension, and fromFileName maps that extension
 * through MimeManager and then MimeTypeMap. A missing or unknown type yields an instance whose
 * string is null or empty, which hasMimeType reports.
 */
package com.meldalio.rcslib.core.files;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.brasavik.rcs.utils.MimeManager;

import java.io.File;

public final class MimeType {

    private MimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public static MimeType fromUri(Context context, Uri uri) {
        // Goes through FilePathUtils.getFilePathFromUri, so classifying a content URI may copy its
        // content into the file root.
        String fileExtension = FilePathUtils.getFileExtensionFromUri(context, uri);
        return fromFileName(fileExtension);
    }

    public static MimeType fromFile(File file) {
        if (file != null && file.exists()) {
            return fromUrl(file.getName());
        }
        // A null or missing file gives an instance with no MIME type.
        return fromMimeType(null);
    }

    public static MimeType fromMimeType(String mimeType) {
        return new MimeType(mimeType);
    }

    public static MimeType fromFileName(String fileName) {
        if (TextUtils.isEmpty(fileName))
            return fromMimeType(null);
        // The argument is treated as an extension such as png, as MimeTypeMap expects; MimeManager
        // is asked first and MimeTypeMap only when it returns nothing.
        String mimeType = MimeManager.getMimeType(fileName);
        if (TextUtils.isEmpty(mimeType))
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName);
        return fromMimeType(mimeType);
    }

    public static MimeType fromUrl(String url) {
        if (TextUtils.isEmpty(url))
            return fromMimeType(null);
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(extension)) {
            // When MimeTypeMap finds no extension in the URL, the local parser in FilePathUtils is
            // tried, which also cuts ? and % tails.
            extension = FilePathUtils.getFileExtension(url);
        }
        return fromFileName(extension);
    }

    public final boolean hasMimeType() {
        return !TextUtils.isEmpty(mimeType);
    }

    public final String getSuffix() {
        return MimeManager.getMimeSuffix(mimeType);
    }

    public final boolean isImage() {
        return MimeManager.isImageType(mimeType);
    }

    public final boolean isGif() {
        // GIF and JPEG checks require an image type first and then match the exact subtypes; both
        // image/jpeg and image/jpg count as JPEG.
        return MimeManager.isImageType(mimeType) && MimeManager.contains(mimeType, "image/gif");
    }

    public final boolean isJpeg() {
        return MimeManager.isImageType(mimeType) && (MimeManager.contains(mimeType, "image/jpeg") || MimeManager.contains(mimeType, "image/jpg"));
    }

    public final boolean isVideo() {
        return MimeManager.isVideoType(mimeType);
    }

    public final boolean isAudio() {
        return MimeManager.isAudioType(mimeType);
    }

    public final boolean isTextPlain() {
        return MimeManager.isTextPlainType(mimeType);
    }

    public final boolean isText() {
        return MimeManager.isTextType(mimeType);
    }

    public final boolean isVCard() {
        return MimeManager.isVCardType(mimeType);
    }

    public final boolean isGeoloc() {
        return MimeManager.isGeolocType(mimeType);
    }

    /**
     * A shared sketch document.
     */
    public final boolean isSketch() {
        // The null check comes first, so an instance without a type is never a sketch.
        return mimeType != null && MimeManager.contains(mimeType, "application/vnd.gsma.sharedsketch+xml");
    }

    /**
     * Pictures, videos and locations are shown by their picture or map, so no file extension is
     * shown for them; other files are labelled with theirs.
     */
    public final boolean hidesExtension() {
        return isImage() || isVideo() || isGeoloc();
    }

    public final boolean isTextSms() {
        return MimeManager.isTextSmsType(mimeType);
    }

    @Override
    public final String toString() {
        // May return null when the instance was built without a type.
        return mimeType;
    }

    private String mimeType;

}
