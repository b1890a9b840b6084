/*
 * Number event that also carries a capabilities value. Both are set once in the constructor and
 * then stay fixed.
 */
package com.meldalio.rcslib.core.capability;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

public class CallStateEvent extends NumberEvent {

    public final Capabilities capabilities;

    public CallStateEvent(PhoneNumber number, Capabilities capabilities) {
        super(number);
        this.capabilities = capabilities;
    }

}
