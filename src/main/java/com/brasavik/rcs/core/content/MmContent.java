package com.brasavik.rcs.core.content;

/**
 * Multimedia content: a file, or data held in memory, with its MIME type (encoding) and size
 */
public class MmContent {

    /**
     * URL or path of the content, null when the content is held in memory
     */
    private String url;

    /**
     * MIME type
     */
    private String encoding;

    /**
     * Size in bytes
     */
    private long size;

    /**
     * Name of the content, e.g. its file name
     */
    private String name;

    /**
     * Subtype of the content, more precise than the MIME type (e.g. a sticker)
     */
    private String subType;

    /**
     * Data held in memory
     */
    private byte[] data = null;

    /**
     * Content with only a MIME type, whose data is given by getData
     *
     * @param encoding MIME type
     */
    public MmContent(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Content of a file
     *
     * @param url URL or path of the file
     * @param encoding MIME type
     * @param size Size in bytes
     */
    public MmContent(String url, String encoding, long size) {
        this(url, encoding, size, getFilename(url));
    }

    /**
     * Content of a file with a name of its own
     *
     * @param url URL or path of the file
     * @param encoding MIME type
     * @param size Size in bytes
     * @param name Name
     */
    public MmContent(String url, String encoding, long size, String name) {
        this.url = url;
        this.encoding = encoding;
        this.size = size;
        this.name = name;
    }

    /**
     * Content held in memory
     *
     * @param name Name
     * @param size Size in bytes
     * @param data Data
     * @param encoding MIME type
     */
    public MmContent(String name, long size, byte[] data, String encoding) {
        this(null, encoding, size, name);
        this.data = data;
    }

    /**
     * Returns the last part of a URL or path, e.g. "file:///a/b.png" gives "b.png"
     */
    private static String getFilename(String url) {
        if (url == null) {
            return null;
        }
        int index = url.lastIndexOf('/');
        return index >= 0 ? url.substring(index + 1) : url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Returns the size in bytes
     */
    public long getSize() {
        return size;
    }

    /**
     * Returns the size in KB, rounded up: 1 byte gives 1, 1024 bytes give 1
     */
    public long getKbSize() {
        return (size + 1023) / 1024;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MmContent[url=" + url + ", encoding=" + encoding + ", size=" + size + ", name=" + name + "]";
    }
}
