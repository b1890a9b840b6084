/*
 * Pairs a phone number with an int count. The constructor does not check the count's sign or
 * range.
 */
package com.meldalio.rcslib.core.capability;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class NumberWithCount {

    public final PhoneNumber number;

    public final int count;

    public NumberWithCount(PhoneNumber number, int count) {
        this.number = number;
        this.count = count;
    }

}
