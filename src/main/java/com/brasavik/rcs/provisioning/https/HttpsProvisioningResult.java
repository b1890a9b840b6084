package com.brasavik.rcs.provisioning.https;

/**
 * Answer of the provisioning server to one request
 */
public class HttpsProvisioningResult {

    private final int responseCode;
    private final String content;
    private final int retryAfter;

    /**
     * Constructor
     *
     * @param responseCode HTTP status code
     * @param content Body, or null
     * @param retryAfter Retry-After in seconds, 0 when absent
     */
    public HttpsProvisioningResult(int responseCode, String content, int retryAfter) {
        this.responseCode = responseCode;
        this.content = content;
        this.retryAfter = retryAfter;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the time the server asks to wait before the next request
     *
     * @return Seconds, 0 when the server named none
     */
    public int getRetryAfter() {
        return retryAfter;
    }
}
