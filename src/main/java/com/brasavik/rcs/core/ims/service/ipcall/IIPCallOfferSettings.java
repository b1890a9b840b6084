package com.brasavik.rcs.core.ims.service.ipcall;

/**
 * The purpose of this interface is to provide the settings to be included in the IPCall offer.<br/>
 * 
 */
public interface IIPCallOfferSettings {

	/**
	 *  The local RTP port.<br/>
	 * 
	 * @return the local RTP port
	 */
	public int getLocalRtpPort();

	/**
	 * The local RTCP port.<br/>
	 * 
	 * @return the local RTCP port
	 */
	public int getLocalRtcpPort();
}
