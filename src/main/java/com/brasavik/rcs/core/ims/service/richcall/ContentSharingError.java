package com.brasavik.rcs.core.ims.service.richcall;

import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;

/**
 * Content sharing error. The user interface tells a declined invitation (102) from the other errors.
 */
public class ContentSharingError extends ImsSessionBasedServiceError {
	static final long serialVersionUID = 1L;

	/**
	 * The invitation failed: no answer, or an error response
	 */
	public static final int SESSION_INITIATION_FAILED = 101;

	/**
	 * The invitation was declined by the remote
	 */
	public static final int SESSION_INITIATION_DECLINED = 102;

	/**
	 * The invitation was cancelled by the remote
	 */
	public static final int SESSION_INITIATION_CANCELLED = 103;

	/**
	 * The media (image or geolocation) could not be sent or received
	 */
	public static final int MEDIA_TRANSFER_FAILED = 104;

	/**
	 * The video stream could not be negotiated or set up
	 */
	public static final int MEDIA_STREAMING_FAILED = 105;

	/**
	 * The offered media type is not supported
	 */
	public static final int UNSUPPORTED_MEDIA_TYPE = 106;

	/**
	 * The received media could not be saved
	 */
	public static final int MEDIA_SAVING_FAILED = 107;

	/**
	 * Constructor
	 *
	 * @param error Error code
	 */
	public ContentSharingError(int error) {
		super(error);
	}

	/**
	 * Constructor
	 *
	 * @param error Error code
	 * @param message Error message
	 */
	public ContentSharingError(int error, String message) {
		super(error, message);
	}

	/**
	 * Constructor
	 *
	 * @param e IMS service error to wrap
	 */
	public ContentSharingError(ImsServiceError e) {
		// Only the code and message are copied
		super(e.getErrorCode(), e.getMessage());
	}
}
