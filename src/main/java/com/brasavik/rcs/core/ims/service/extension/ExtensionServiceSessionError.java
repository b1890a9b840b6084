package com.brasavik.rcs.core.ims.service.extension;

import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;

/**
 * Generic extension service session error
 * 
 */
public class ExtensionServiceSessionError extends ImsSessionBasedServiceError {

	static final long serialVersionUID = 1L;

	/**
     * Constructor
     * 
     * @param error Error code
     */
    public ExtensionServiceSessionError(int error) {
        super(error);
    }

    /**
     * Constructor
     * 
     * @param error Error code
     * @param message Error message
     */
    public ExtensionServiceSessionError(int error, String message) {
        super(error, message);
    }

    /**
     * Constructor
     * 
     * @param e IMS service error to wrap
     */
    public ExtensionServiceSessionError(ImsServiceError e) {
        // Only the code and message are copied. The wrapped error object is not kept.
        super(e.getErrorCode(), e.getMessage());
    }

}
