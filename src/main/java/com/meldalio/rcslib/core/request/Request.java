package com.meldalio.rcslib.core.request;

/**
 * Basic request.
 */
public abstract class Request {
    public final String subject;

    /**
     * The subject is stored exactly as given; null is not rejected.
     */
    public Request(String subject) {
        this.subject = subject;
    }
}
