package com.brasavik.rcs.core.ims.protocol.http;

import java.util.Hashtable;

/**
 * HTTP response: status, reason, body and headers
 */
public class HttpResponse {

    private final int responseCode;
    private final String reason;
    private final byte[] content;
    private final Hashtable<String, String> headers;

    /**
     * Constructor
     *
     * @param responseCode Status code
     * @param reason Reason phrase
     * @param content Body, or null
     * @param headers Headers by name
     */
    public HttpResponse(int responseCode, String reason, byte[] content, Hashtable<String, String> headers) {
        this.responseCode = responseCode;
        this.reason = reason;
        this.content = content;
        this.headers = headers != null ? headers : new Hashtable<String, String>();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public byte[] getContent() {
        return content;
    }
}
