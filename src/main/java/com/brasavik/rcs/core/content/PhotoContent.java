package com.brasavik.rcs.core.content;

/**
 * Photo content
 */
public class PhotoContent extends MmContent {

    /**
     * Photo whose size is not known yet, e.g. one still to be downloaded
     *
     * @param url URL
     * @param encoding MIME type
     */
    public PhotoContent(String url, String encoding) {
        super(url, encoding, 0);
    }

    public PhotoContent(String url, String encoding, long size) {
        super(url, encoding, size);
    }
}
