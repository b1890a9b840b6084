/*
 * Describes a file in transfer. Size, name, thumbnail and MIME type are fixed by the constructor,
 * while the content URI is the only mutable field and stays null until setContentUri is called.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.files.MimeType;

public final class TransferInfo {

    private final String name;
    private final String thumbnail;
    private final long size;
    private final MimeType contentType;
    private String contentUri;

    /**
     * The parameters come in the order size, filename, thumbnail, MIME type, and the filename is
     * stored in the name field.
     */
    public TransferInfo(long size, String filename, String thumbnail, MimeType mimeType) {
        this.size = size;
        name = filename;
        this.thumbnail = thumbnail;
        this.contentType = mimeType;
    }

    public final long getSize() {
        return size;
    }

    public final void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public final String getName() {
        return name;
    }

    public final String getThumbnail() {
        return thumbnail;
    }

    public final MimeType getContentType() {
        return contentType;
    }

    public final String getContentUri() {
        return contentUri;
    }
}
