package com.brasavik.rcs.core.ims.service.im.filetransfer;

import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;

/**
 * File transfer error
 */
public class FileSharingError extends ImsSessionBasedServiceError {
	static final long serialVersionUID = 1L;

	/**
	 * The transfer could not be set up
	 */
	public final static int SESSION_INITIATION_FAILED = 101;

	/**
	 * The remote declined the transfer
	 */
	public final static int SESSION_INITIATION_DECLINED = 102;

	/**
	 * The file could not be saved
	 */
	public final static int MEDIA_SAVING_FAILED = 104;

	/**
	 * The transfer broke
	 */
	public final static int MEDIA_TRANSFER_FAILED = 105;

	/**
	 * The file is bigger than the settings allow
	 */
	public final static int MEDIA_SIZE_TOO_BIG = 106;

	/**
	 * The upload to the content server failed
	 */
	public final static int MEDIA_UPLOAD_FAILED = 107;

	/**
	 * The download from the content server failed
	 */
	public final static int MEDIA_DOWNLOAD_FAILED = 108;

	/**
	 * There is not enough room to store the file
	 */
	public final static int NOT_ENOUGH_STORAGE_SPACE = 109;

	public FileSharingError(int code) {
		super(code);
	}

	public FileSharingError(int code, String msg) {
		super(code, msg);
	}

	/**
	 * Copies the code and message of an IMS service error
	 */
	public FileSharingError(ImsServiceError error) {
		super(error.getErrorCode(), error.getMessage());
	}
}
