/*
 * Pairs a name with a phone number, name first. NumberNameEntry holds the same pair in reverse
 * order.
 */
package com.meldalio.rcslib.core.transfer;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class NameNumberEntry {

    public final String name;

    public final PhoneNumber number;

    public NameNumberEntry(String name, PhoneNumber number) {
        this.name = name;
        this.number = number;
    }

}
