package com.brasavik.rcs.core.ims.service.sip;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;

/**
 * Instant message of an RCS extension, received in a SIP MESSAGE
 */
public class SipInstantMessage {

    private final String contact;
    private final String contactDisplayName;
    private final String content;
    private final String contentType;

    /**
     * Constructor
     *
     * @param message Received MESSAGE
     */
    public SipInstantMessage(SipRequest message) {
        this.contact = SipUtils.getAssertedIdentity(message);
        this.contactDisplayName = SipUtils.getDisplayNameFromUri(message.getFrom());
        this.content = message.getContent();
        this.contentType = message.getContentType();
    }

    /**
     * Returns the sender
     *
     * @return URI
     */
    public String getContact() {
        return contact;
    }

    public String getContactDisplayName() {
        return contactDisplayName;
    }

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }
}
