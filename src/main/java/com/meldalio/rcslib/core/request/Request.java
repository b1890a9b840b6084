package com.meldalio.rcslib.core.request;

/**
 * Basic request.
 */
public abstract class Request {
    public final String message;

    /**
     * The message is stored exactly as given; null is not rejected.
     */
    public Request(String message) {
        this.message = message;
    }
}
