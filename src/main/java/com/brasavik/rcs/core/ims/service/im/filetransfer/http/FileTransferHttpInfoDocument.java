package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brasavik.rcs.utils.DateUtils;
import com.brasavik.rcs.utils.StringUtils;

/**
 * File transfer over HTTP info document
 *
 */
public class FileTransferHttpInfoDocument {
    /**
     * Filename
     */
    private String filename;

    /**
     * File disposition
     */
    private String fileDisposition = null;

    /**
     * File size
     */
    private int size = 0;

    /**
     * File mime type
     */
    private String type = null;

    /**
     * File mime subtype
     */
    private String subtype = null;

    /**
     * URL of the uploaded file
     */
    private String url = null;

    /**
     * Branded URL of the uploaded file
     */
    private String brandedUrl = null;

    /**
     * Transfer validity period
     */
    private long validity = 0L;

    /**
     * Mime type
     */
    public static final String MIME_TYPE = "application/vnd.gsma.rcs-ft-http+xml";

    /**
     * Thumbnail
     */
    private FileTransferHttpThumbnail thumbnail = null;

    /**
     * Returns the filename
     *
     * @return Filename
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Sets the filename
     *
     * @param fileName Filename
     */
    public void setFilename(String fileName) {
        this.filename = fileName;
    }

    /**
     * Is Valid File Transfer Http Info Document
     */
    public static boolean isValid(@Nullable FileTransferHttpInfoDocument document) {
        // A document is usable only with a non-empty filename, URL and MIME type, and a null
        // document is never valid. Size, validity, subtype, disposition and thumbnail are not
        // checked.
        return document != null
                && !TextUtils.isEmpty(document.filename)
                && !TextUtils.isEmpty(document.url)
                && !TextUtils.isEmpty(document.type);
    }

    /**
     * Returns the branded url to access the file
     *
     */
    public String getBrandedUrl() {
        return brandedUrl;
    }

    /**
     * Returns the file disposition (render OR <code>null</code>)
     *
     */
    public String getFileDisposition() {
        return fileDisposition;
    }

    /**
     * Returns the file size
     *
     * @return Size in bytes
     */
    public int getFileSize() {
        return size;
    }

    /**
     * Returns the file mime sub-type
     *
     * @return sub-type
     */
    public String getFileSubtype() {
        return subtype;
    }

    /**
     * Returns the file thumbnail
     *
     * @return Thumbnail
     */
    public FileTransferHttpThumbnail getFileThumbnail() {
        return thumbnail;
    }

    /**
     * Returns the file mime type
     *
     * @return Type
     */
    public String getFileType() {
        return type;
    }

    /**
     * Returns the file URL
     *
     * @return URL
     */
    public String getFileUrl() {
        return url;
    }

    /**
     * Returns the file transfer validity
     *
     * @return Validity period of the uploaded file
     */
    public long getTransferValidity() {
        return validity;
    }

    /**
     * Sets the file branded URL to access the file
     *
     */
    void setBrandedUrl(String url) {
        // Package-private, so only code in this package can set the branded URL.
        this.brandedUrl = url;
    }

    /**
     * Sets the file disposition (render OR <code>null</code>)
     *
     */
    public void setFileDisposition(String disposition) {
        this.fileDisposition = disposition;
    }

    /**
     * Sets the file size
     *
     * @param size Size in bytes
     */
    public void setFileSize(int size) {
        this.size = size;
    }

    /**
     * Sets the thumbnail
     *
     * @param thumbnail Thumbnail
     */
    public void setFileThumbnail(FileTransferHttpThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Sets the file mime type
     *
     * @param type Type
     */
    public void setFileType(String type) {
        this.type = type;
    }

    /**
     * Sets the file URL
     *
     * @param url URL
     */
    public void setFileUrl(String url) {
        this.url = url;
    }

    /**
     * Sets the file validity period
     *
     * @param validity Validity date
     */
    public void setTransferValidity(long validity) {
        this.validity = validity;
    }

    /**
     * Sets the sub-type
     *
     * @param Subtype Sub-type
     */
    public void setSubtype(String Subtype) {
        this.subtype = Subtype;
    }

    /**
     * Returns a XML document as a string
     *
     * @return XML document
     */
    @Override
    public String toString() {
        // The elements follow a fixed order: the optional thumbnail info comes first, then the
        // file info.
        StringBuilder info = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<file xmlns=\"urn:gsma:params:xml:ns:rcs:rcs:fthttp\"");

        // The extension namespace is declared only when a branded URL will be written, so the e
        // prefix used below always has a declaration.
        if (!TextUtils.isEmpty(brandedUrl)) {
            info.append(" xmlns:e=\"urn:gsma:params:xml:ns:rcs:rcs:up:fthttpext\"");
        }

        info.append(">");
        // The thumbnail block is written only when a thumbnail is set, and it uses the thumbnail's
        // own size, type, URL and validity.
        if (thumbnail != null) {
            info.append("<file-info type=\"thumbnail\">")
                    .append("<file-size>").append(thumbnail.getThumbnailSize()).append("</file-size>")
                    .append("<content-type>").append(thumbnail.getThumbnailType()).append("</content-type>")
                    .append("<data url=\"").append(StringUtils.encodeXML(thumbnail.getThumbnailUrl()))
                    .append("\" until=\"").append(DateUtils.encodeDate(thumbnail.getThumbnailValidity()))
                    .append("\"/>")
                    .append("</file-info>");
        }

        info.append("<file-info type=\"file\"");

        // The disposition attribute is left out when it is null or empty.
        if (!StringUtils.isEmpty(fileDisposition)) {
            info.append(" file-disposition=\"").append(getFileDisposition()).append("\"");
        }
        // The filename and URL go through encodeXML because they may hold markup characters. The
        // size and type are written as they are.
        info.append(">")
                .append("<file-size>").append(size).append("</file-size>")
                .append("<file-name>").append(StringUtils.encodeXML(filename)).append("</file-name>")
                .append("<content-type>").append(type).append("</content-type>")
                .append("<data url=\"").append(StringUtils.encodeXML(url)).append("\" until=\"")
                .append(DateUtils.encodeDate(validity)).append("\"/>");
        // Only a null subtype is skipped, so an empty string still produces an empty element.
        if (subtype != null) {
            info.append("<file-subtype>").append(subtype).append("</file-subtype>");
        }

        // Uses the same check as the namespace declaration above, so the element and its prefix
        // always appear together.
        if (!TextUtils.isEmpty(brandedUrl)) {
            info.append("<e:branded-url>").append(StringUtils.encodeXML(brandedUrl))
                    .append("</e:branded-url>");
        }
        info.append("</file-info>").append("</file>");
        return info.toString();
    }
}
