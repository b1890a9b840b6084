package com.brasavik.rcs.core.ims.protocol.msrp;

/**
 * Error raised by the MSRP layer, for example when no connection is open to send on.
 */
public class MsrpException extends Exception {
	static final long serialVersionUID = 1L;

	public MsrpException(String error) {
		super(error);
	}

	public MsrpException(String error, Throwable cause) {
		super(error, cause);
	}
}
