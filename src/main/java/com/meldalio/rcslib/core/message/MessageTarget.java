/*
 * Pairs a contact phone number with a session id, both stored as passed, null accepted.
 */
package com.meldalio.rcslib.core.message;

import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class MessageTarget {

    public final PhoneNumber contact;

    public final String sessionId;

    public MessageTarget(PhoneNumber contact, String sessionId) {
        this.contact = contact;
        this.sessionId = sessionId;
    }

}
