/*
 * Wraps one subscriber phone number in a final field, stored without checks.
 */
package com.meldalio.rcslib.core.subscriber;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class SubscriberRecord {

    public final PhoneNumber number;

    public SubscriberRecord(PhoneNumber number) {
        this.number = number;
    }

}
