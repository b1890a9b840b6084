package com.brasavik.rcs.core;

/**
 * Core exception: a service of the core can't do what it is asked
 */
public class CoreException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param error Error message
     */
    public CoreException(String error) {
        super(error);
    }

    /**
     * @param error Error message
     * @param cause Cause
     */
    public CoreException(String error, Throwable cause) {
        super(error, cause);
    }
}
