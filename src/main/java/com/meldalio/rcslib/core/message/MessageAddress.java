package com.meldalio.rcslib.core.message;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * Contact and session id stored unchecked; a null contact is accepted as is.
 */
public final class MessageAddress {

    public final PhoneNumber contact;

    public final String sessionId;

    public MessageAddress(PhoneNumber contact, String sessionId) {
        this.contact = contact;
        this.sessionId = sessionId;
    }

}
