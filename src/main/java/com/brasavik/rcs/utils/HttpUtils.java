package com.brasavik.rcs.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * HTTP utility functions
 */
public class HttpUtils {

    /**
     * Cuts a value to a maximum length and encodes it for a URL query, e.g. "Vendor X" with 4
     * gives "Vend"
     *
     * @param value Value
     * @param maxLength Maximum length before encoding
     * @return Encoded value
     */
    public static String encodeURL(String value, int maxLength) {
        if (value == null) {
            return null;
        }
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            return value;
        }
    }

    /**
     * Returns the language of the device as an RFC 5646 tag, e.g. "de-DE"
     *
     * @return Language tag
     */
    public static String getRfc5646Language() {
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * Opens an HTTP(S) connection to the address, not yet connected
     *
     * @param url Address
     * @return Connection
     * @throws IOException when the address is malformed or the connection can't be opened
     */
    public static HttpURLConnection openHttpConnection(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
