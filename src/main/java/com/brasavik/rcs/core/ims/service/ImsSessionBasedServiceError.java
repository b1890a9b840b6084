package com.brasavik.rcs.core.ims.service;

/**
 * Error of a session of an IMS service
 */
public class ImsSessionBasedServiceError extends ImsServiceError {

    static final long serialVersionUID = 1L;

    /**
     * The session could not be set up (no or failed answer to the INVITE)
     */
    public static final int SESSION_INITIATION_FAILED = 1;

    /**
     * The invitation was cancelled
     */
    public static final int SESSION_INITIATION_CANCELLED = 2;

    /**
     * The invitation was declined by the remote
     */
    public static final int SESSION_INITIATION_DECLINED = 3;

    /**
     * The established session failed (no ACK, media failure)
     */
    public static final int SESSION_FAILED = 101;

    /**
     * Constructor
     *
     * @param code Error code
     */
    public ImsSessionBasedServiceError(int code) {
        super(code);
    }

    /**
     * Constructor
     *
     * @param code Error code
     * @param msg Detail message
     */
    public ImsSessionBasedServiceError(int code, String msg) {
        super(code, msg);
    }
}
