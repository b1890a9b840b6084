package com.brasavik.rcs.core.ims.service.capability;

import com.brasavik.rcs.core.ims.service.ImsServiceError;

/**
 * Error of a capability request
 */
public class CapabilityError extends ImsServiceError {

    static final long serialVersionUID = 1L;

    /**
     * The OPTIONS request failed: no answer, or an answer that tells nothing of the contact
     */
    public static final int OPTIONS_FAILED = 1;

    /**
     * Constructor
     *
     * @param code Error code
     * @param msg Detail message
     */
    public CapabilityError(int code, String msg) {
        super(code, msg);
    }
}
