/*
 * Pairs a name with a phone number, name first, in final fields set without checks.
 */
package com.meldalio.rcslib.core.transfer;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class NameNumberRecord {

    public final String name;

    public final PhoneNumber number;

    public NameNumberRecord(String name, PhoneNumber number) {
        this.name = name;
        this.number = number;
    }

}
