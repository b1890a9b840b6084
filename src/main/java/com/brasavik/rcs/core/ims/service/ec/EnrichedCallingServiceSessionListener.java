package com.brasavik.rcs.core.ims.service.ec;

import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionListener;

/**
 * Listener of an enriched calling session: the generic session events, errors and data received.
 */
public interface EnrichedCallingServiceSessionListener extends ImsSessionListener {

	/**
	 * Session error
	 *
	 * @param error Error
	 */
	void handleSessionError(ImsServiceError error);

	/**
	 * Data received
	 *
	 * @param data Data
	 * @param mimeType MIME type of the data
	 */
	void handleSessionReceiveData(byte[] data, String mimeType);
}
