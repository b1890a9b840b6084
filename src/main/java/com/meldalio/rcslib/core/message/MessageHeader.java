/*
 * Pairs a phone number with a text string, both stored as passed without validation.
 */
package com.meldalio.rcslib.core.message;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class MessageHeader {

    public final PhoneNumber number;

    public final String text;

    public MessageHeader(PhoneNumber number, String text) {
        this.number = number;
        this.text = text;
    }

}
