/*
 * Pairs a phone number with a capabilities value in final fields, stored as passed with no null
 * checks. Unlike CallStateEvent, it is not a NumberEvent.
 */
package com.meldalio.rcslib.core.capability;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class CapabilityUpdate {

    public final PhoneNumber number;

    public final Capabilities capabilities;

    public CapabilityUpdate(PhoneNumber number, Capabilities capabilities) {
        this.number = number;
        this.capabilities = capabilities;
    }

}
