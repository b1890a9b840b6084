package com.brasavik.rcs.core.ims;

/**
 * Error of the IMS connection, with its code
 */
public class ImsError extends Error {

    static final long serialVersionUID = 1L;

    /**
     * The registrar refused the registration or did not answer
     */
    public static final int REGISTRATION_FAILED = 1;

    private final int code;

    /**
     * Constructor
     *
     * @param code Error code
     * @param msg Detail message
     */
    public ImsError(int code, String msg) {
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
