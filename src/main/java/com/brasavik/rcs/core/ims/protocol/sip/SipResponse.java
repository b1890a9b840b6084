package com.brasavik.rcs.core.ims.protocol.sip;

import javax.sip.message.Response;

/**
 * SIP response
 */
public class SipResponse extends SipMessage {

    /**
     * Constructor
     *
     * @param response SIP stack response
     */
    public SipResponse(Response response) {
        super(response);
    }

    /**
     * Returns the response of the SIP stack
     *
     * @return Response
     */
    public Response getStackResponse() {
        return (Response) getStackMessage();
    }

    /**
     * Returns the status code
     *
     * @return Status code
     */
    public int getStatusCode() {
        return getStackResponse().getStatusCode();
    }

    /**
     * Returns the reason phrase
     *
     * @return Reason phrase
     */
    public String getReasonPhrase() {
        return getStackResponse().getReasonPhrase();
    }
}
