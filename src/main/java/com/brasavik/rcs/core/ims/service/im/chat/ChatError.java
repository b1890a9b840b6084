package com.brasavik.rcs.core.ims.service.im.chat;

import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;

/**
 * Chat error
 */
public class ChatError extends ImsSessionBasedServiceError {
	static final long serialVersionUID = 1L;

	/**
	 * The session could not be set up
	 */
	public final static int SESSION_INITIATION_FAILED = 101;

	/**
	 * The invitation was cancelled by the remote before it was answered
	 */
	public final static int SESSION_INITIATION_CANCELLED = 102;

	/**
	 * The remote declined the invitation
	 */
	public final static int SESSION_INITIATION_DECLINED = 103;

	/**
	 * The subscription to the conference event package failed
	 */
	public final static int SUBSCRIBE_CONFERENCE_FAILED = 104;

	/**
	 * The MSRP session could not be opened
	 */
	public final static int MEDIA_SESSION_FAILED = 105;

	/**
	 * The MSRP session broke while in use
	 */
	public final static int MEDIA_SESSION_BROKEN = 106;

	/**
	 * A participant could not be added
	 */
	public final static int ADD_PARTICIPANT_FAILED = 107;

	/**
	 * The group chat to restart or rejoin is not known
	 */
	public final static int SESSION_NOT_FOUND = 108;

	public ChatError(int code) {
		super(code);
	}

	public ChatError(int code, String msg) {
		super(code, msg);
	}

	/**
	 * Copies the code and message of an IMS service error
	 */
	public ChatError(ImsServiceError error) {
		super(error.getErrorCode(), error.getMessage());
	}
}
