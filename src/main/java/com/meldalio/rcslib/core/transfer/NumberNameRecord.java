/*
 * Pairs a phone number with a name, number first, stored in final fields without checks.
 */
package com.meldalio.rcslib.core.transfer;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class NumberNameRecord {

    public final PhoneNumber number;

    public final String name;

    public NumberNameRecord(PhoneNumber number, String name) {
        this.number = number;
        this.name = name;
    }

}
