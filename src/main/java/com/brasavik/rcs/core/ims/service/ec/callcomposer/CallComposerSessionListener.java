package com.brasavik.rcs.core.ims.service.ec.callcomposer;

import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingServiceSessionListener;

/**
 * Adds data-transferred and delivery-status callbacks to the enriched calling session listener.
 */
public interface CallComposerSessionListener extends EnrichedCallingServiceSessionListener {

	/**
	 * Data has been transferred
	 */
	public void handleDataTransferred();
	
	/**
	 * Delivery status received
	 * @param messageId 
	 * @param status 
	 */
	public void handleDeliveryStatus(String messageId, String status);
	
}
