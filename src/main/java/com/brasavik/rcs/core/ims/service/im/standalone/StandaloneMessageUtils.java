/*
 * Supplies the pager-mode size limit and, given a group flag, the preferred-service URN strings
 * for pager-mode and large-message-mode requests.
 */
package com.brasavik.rcs.core.ims.service.im.standalone;

public class StandaloneMessageUtils {

	/**
	 * Checked against both the declared size and the data length, so 1300 passes and 1301 fails.
	 */
	public final static int MAX_PAGER_MODE_SIZE = 1300;
	
	public static String getPreferredServiceForPagerMode(boolean isGroup){
		if(isGroup){
			return "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.msg.group";
		}
		return "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.msg";
	}
	
	public static String getPreferredServiceForLargeMessageMode(boolean isGroup){
		if(isGroup){
			return "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.largemsg.group";
		}
		return "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.largemsg";
	}

}
