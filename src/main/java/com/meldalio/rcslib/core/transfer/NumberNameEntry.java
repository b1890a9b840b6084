/*
 * Pairs a phone number with a name, number first, so the argument order differs from
 * NameNumberEntry.
 */
package com.meldalio.rcslib.core.transfer;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class NumberNameEntry {

    public final PhoneNumber number;

    public final String name;

    public NumberNameEntry(PhoneNumber number, String name) {
        this.number = number;
        this.name = name;
    }

}
