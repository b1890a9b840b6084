package com.brasavik.rcs.core.ims.protocol.sip;

import javax.sip.message.Request;

/**
 * SIP request
 */
public class SipRequest extends SipMessage {

    /**
     * Constructor
     *
     * @param request SIP stack request
     */
    public SipRequest(Request request) {
        super(request);
    }

    /**
     * Returns the request of the SIP stack
     *
     * @return Request
     */
    public Request getStackRequest() {
        return (Request) getStackMessage();
    }

    /**
     * Returns the method
     *
     * @return Method such as INVITE or MESSAGE
     */
    public String getMethod() {
        return getStackRequest().getMethod();
    }

    /**
     * Returns the request URI
     *
     * @return URI
     */
    public String getRequestURI() {
        return getStackRequest().getRequestURI().toString();
    }
}
