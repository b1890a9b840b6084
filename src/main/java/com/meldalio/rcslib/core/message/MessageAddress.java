package com.meldalio.rcslib.core.message;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * Number and text stored unchecked; a null number is accepted as is.
 */
public final class MessageAddress {

    public final PhoneNumber number;

    public final String text;

    public MessageAddress(PhoneNumber number, String text) {
        this.number = number;
        this.text = text;
    }

}
