package com.brasavik.rcs.core.ims.service.im.events;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionListener;

/**
 * MessagingEvent Reporting Session listener
 */
interface CpmEventReportingSessionListener extends ImsSessionListener {

	/**
	 * Event reporting document received
	 *
	 * @param contact sender
	 * @param cpmEvent cpm event
	 */
	void handleEventReceived(@NonNull String contact, @NonNull CpmEventReportingDataDocument cpmEvent);

	/**
	 * Event reporting session error
	 *
	 * @param error Error
	 */
	void handleError(ImsServiceError error);
}
