/*
 * CallStateEvent built from a raw contact string, parsed with PhoneNumber.parse, plus
 * capabilities, so capability results can be posted without first building a PhoneNumber.
 */
package com.meldalio.joyn.calls.incall;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.meldalio.rcslib.core.capability.CallStateEvent;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class RemoteCapabilitiesEvent extends CallStateEvent {

    public RemoteCapabilitiesEvent(String remoteContact, Capabilities capabilities) {
        super(PhoneNumber.parse(remoteContact), capabilities);
    }
}
