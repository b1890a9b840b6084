package com.brasavik.rcs.core.ims.protocol.sip;

/**
 * SIP exception: a SIP message could not be built, sent or answered.
 */
public class SipException extends Exception {

    static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param error Error message
     */
    public SipException(String error) {
        super(error);
    }

    /**
     * Constructor
     *
     * @param error Error message
     * @param cause Exception raised by the SIP stack
     */
    public SipException(String error, Throwable cause) {
        super(error, cause);
    }
}
