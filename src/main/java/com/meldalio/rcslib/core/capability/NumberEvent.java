/*
 * Abstract base holding one final phone number. Its package-private constructor means every
 * subclass must live in this package.
 */
package com.meldalio.rcslib.core.capability;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public abstract class NumberEvent {

    public final PhoneNumber number;

    NumberEvent(PhoneNumber number) {
        this.number = number;
    }

}
