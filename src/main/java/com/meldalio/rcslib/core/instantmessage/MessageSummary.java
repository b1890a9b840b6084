/*
 * Holds a phone number, text and tag in final fields, the same shape as MessageDetails, stored
 * with no checks.
 */
package com.meldalio.rcslib.core.instantmessage;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class MessageSummary {

    public final PhoneNumber number;

    public final String text;

    public final String tag;

    public MessageSummary(PhoneNumber number, String text, String tag) {
        this.number = number;
        this.text = text;
        this.tag = tag;
    }

}
