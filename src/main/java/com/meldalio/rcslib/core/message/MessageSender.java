/*
 * Pairs a phone number with a text string, the same shape as MessageHeader, with no checks.
 */
package com.meldalio.rcslib.core.message;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class MessageSender {

    public final PhoneNumber number;

    public final String text;

    public MessageSender(PhoneNumber number, String text) {
        this.number = number;
        this.text = text;
    }

}
