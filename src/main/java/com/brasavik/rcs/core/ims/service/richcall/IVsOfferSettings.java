package com.brasavik.rcs.core.ims.service.richcall;

/**
 * Settings to be filled to generate a sharing offer.
 */
public interface IVsOfferSettings {

	/**
	 * Returns the local RTP port for the sharing
	 *
	 * @return Port
	 */
	int getLocalRtpPort();

	/**
	 * Returns the local RTCP port for the sharing
	 *
	 * @return Port
	 */
	int getLocalRtcpPort();
}
