package com.brasavik.rcs.core.ims.service.richcall.geoloc;

import com.brasavik.rcs.core.ims.service.ImsSessionListener;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;

/**
 * Events of a geolocation sharing session
 */
public interface GeolocTransferSessionListener extends ImsSessionListener {

	/**
	 * The geolocation has been transferred
	 *
	 * @param geoloc Geolocation
	 */
	void handleContentTransfered(GeolocPush geoloc);

	/**
	 * The sharing failed
	 *
	 * @param error Error
	 */
	void handleSharingError(ContentSharingError error);
}
