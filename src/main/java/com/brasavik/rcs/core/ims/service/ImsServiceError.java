package com.brasavik.rcs.core.ims.service;

/**
 * Error of an IMS service, with its code
 */
public class ImsServiceError extends Error {

    static final long serialVersionUID = 1L;

    /**
     * Unexpected exception occurs in the module (e.g. internal exception)
     */
    public static final int UNEXPECTED_EXCEPTION = 0;

    /**
     * Error code
     */
    private final int code;

    /**
     * Constructor
     *
     * @param code Error code
     */
    public ImsServiceError(int code) {
        super();
        this.code = code;
    }

    /**
     * Constructor
     *
     * @param code Error code
     * @param msg Detail message
     */
    public ImsServiceError(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /**
     * Returns the error code
     *
     * @return Error code
     */
    public int getErrorCode() {
        return code;
    }
}
