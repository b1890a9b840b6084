package com.brasavik.rcs.core.ims.service.ipcall;

import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;

/**
 * IP call error. The user interface has messages of their own for an unavailable (101), declining (102) and busy (104) contact.
 */
public class IPCallError extends ImsSessionBasedServiceError {
	static final long serialVersionUID = 1L;

	/**
	 * The invitation failed: the contact is not available
	 */
	public static final int SESSION_INITIATION_FAILED = 101;

	/**
	 * The invitation was declined by the remote
	 */
	public static final int SESSION_INITIATION_DECLINED = 102;

	/**
	 * The invitation was cancelled
	 */
	public static final int SESSION_INITIATION_CANCELLED = 103;

	/**
	 * The remote is busy
	 */
	public static final int SESSION_INITIATION_BUSY = 104;

	/**
	 * Constructor
	 *
	 * @param error Error code
	 */
	public IPCallError(int error) {
		super(error);
	}

	/**
	 * Constructor
	 *
	 * @param error Error code
	 * @param message Error message
	 */
	public IPCallError(int error, String message) {
		super(error, message);
	}

	/**
	 * Constructor
	 *
	 * @param e IMS service error to wrap
	 */
	public IPCallError(ImsServiceError e) {
		// Only the code and message are copied
		super(e.getErrorCode(), e.getMessage());
	}
}
