/*
 * Copies display name, content and content type out of a SIP instant message and keeps them with
 * the sender's phone number.
 */
package com.meldalio.rcslib.core.instantmessage;

import com.brasavik.rcs.core.ims.service.sip.SipInstantMessage;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

public final class InstantMessageRecord {

    public final PhoneNumber number;

    public final String displayName;

    public final String content;

    public final String contentType;

    /**
     * The three getters run here, so a null message throws NullPointerException at construction.
     */
    public InstantMessageRecord(PhoneNumber number, SipInstantMessage message) {
        this.number = number;
        this.displayName = message.getContactDisplayName();
        this.content = message.getContent();
        this.contentType = message.getContentType();
    }

}
