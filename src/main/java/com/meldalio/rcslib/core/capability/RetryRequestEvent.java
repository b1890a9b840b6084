/*
 * Number event carrying only its phone number, like BasicNumberEvent but a distinct type.
 */
package com.meldalio.rcslib.core.capability;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class RetryRequestEvent extends NumberEvent {

    public RetryRequestEvent(PhoneNumber number) {
        super(number);
    }

}
