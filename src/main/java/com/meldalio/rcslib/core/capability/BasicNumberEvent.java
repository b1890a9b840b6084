/*
 * Concrete number event that adds nothing beyond the phone number it carries.
 */
package com.meldalio.rcslib.core.capability;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class BasicNumberEvent extends NumberEvent {

    public BasicNumberEvent(PhoneNumber number) {
        super(number);
    }

}
