/*
 * Wraps one text string, stored as given with no checks.
 */
package com.meldalio.rcslib.core.message;

public final class MessageText {

    public final String text;

    public MessageText(String text) {
        this.text = text;
    }

}
