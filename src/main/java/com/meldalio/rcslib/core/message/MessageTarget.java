package com.meldalio.rcslib.core.message;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * Same layout as MessageRecipient, but a separate type the compiler keeps apart.
 */
public final class MessageTarget {

    public final PhoneNumber number;

    public final String text;

    public MessageTarget(PhoneNumber number, String text) {
        this.number = number;
        this.text = text;
    }

}
