package com.brasavik.rcs.core.content;

/**
 * Geolocation push content, held in memory
 */
public class GeolocContent extends MmContent {

    /**
     * MIME type of a geolocation push
     */
    public static final String ENCODING = "application/vnd.gsma.rcspushlocation+xml";

    /**
     * @param name Name
     * @param size Size in bytes
     * @param data Geolocation document
     */
    public GeolocContent(String name, long size, byte[] data) {
        super(name, size, data, ENCODING);
    }
}
