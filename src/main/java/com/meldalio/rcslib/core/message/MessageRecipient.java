package com.meldalio.rcslib.core.message;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * Contact and session id as passed; constructor order matches field order, no checks.
 */
public final class MessageRecipient {

    public final PhoneNumber contact;

    public final String sessionId;

    public MessageRecipient(PhoneNumber contact, String sessionId) {
        this.contact = contact;
        this.sessionId = sessionId;
    }

}
