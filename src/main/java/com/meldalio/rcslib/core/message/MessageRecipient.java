package com.meldalio.rcslib.core.message;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * Number and text as passed; constructor order matches field order, no checks.
 */
public final class MessageRecipient {

    public final PhoneNumber number;

    public final String text;

    public MessageRecipient(PhoneNumber number, String text) {
        this.number = number;
        this.text = text;
    }

}
