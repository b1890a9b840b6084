/*
 * Holds two strings, name then text, and a phone number. The two adjacent String parameters are
 * easy to swap.
 */
package com.meldalio.rcslib.core.transfer;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class StringNumberRecord {

    public final String name;

    public final String text;

    public final PhoneNumber number;

    public StringNumberRecord(String name, String text, PhoneNumber number) {
        this.name = name;
        this.text = text;
        this.number = number;
    }

}
