/*
 * Holds an array of phone numbers and a boolean flag.
 */
package com.meldalio.rcslib.core.capability;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class NumberListResult {

    /**
     * Only the reference is final. The array is kept as passed, not copied, so its elements stay
     * writable.
     */
    public final PhoneNumber[] numbers;

    public final boolean flag;

    public NumberListResult(PhoneNumber[] numbers, boolean flag) {
        this.numbers = numbers;
        this.flag = flag;
    }

}
