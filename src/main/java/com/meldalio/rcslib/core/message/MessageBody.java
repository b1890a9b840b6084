/*
 * Wraps one body string, stored as given, null included.
 */
package com.meldalio.rcslib.core.message;

public final class MessageBody {

    public final String body;

    public MessageBody(String body) {
        this.body = body;
    }

}
