package com.brasavik.rcs.core.ims.service.richcall.video;

import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.brasavik.rcs.core.ims.service.ImsSessionListener;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;

/**
 * Events of a live video sharing session
 */
public interface VideoStreamingSessionListener extends ImsSessionListener {

	/**
	 * The video has been negotiated: the stream to open
	 *
	 * @param sessionInfo Video stream
	 */
	void handleSessionPrepare(SessionInfo sessionInfo);

	/**
	 * The sharing failed
	 *
	 * @param error Error
	 */
	void handleSharingError(ContentSharingError error);

	void handleVideoResized(int width, int height);
}
