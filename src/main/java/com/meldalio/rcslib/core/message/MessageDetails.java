/*
 * Holds a phone number, text and tag in final fields. The constructor order matches the field
 * order, and nothing is checked.
 */
package com.meldalio.rcslib.core.message;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class MessageDetails {

    public final PhoneNumber number;

    public final String text;

    public final String tag;

    public MessageDetails(PhoneNumber number, String text, String tag) {
        this.number = number;
        this.text = text;
        this.tag = tag;
    }

}
