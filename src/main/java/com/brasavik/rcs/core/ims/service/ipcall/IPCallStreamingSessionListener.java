package com.brasavik.rcs.core.ims.service.ipcall;

import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.brasavik.rcs.core.ims.service.ImsSessionListener;

/**
 * Events of an IP call session
 */
public interface IPCallStreamingSessionListener extends ImsSessionListener {

	/**
	 * The remote is alerted (180 Ringing)
	 */
	void handleRinging();

	/**
	 * The remote plays media before answering (183 with SDP): the stream to play it
	 *
	 * @param sessionInfo Audio stream
	 */
	void handleSessionEarlyMedia(SessionInfo sessionInfo);

	/**
	 * The media has been negotiated: the streams to open, video null for an audio call
	 *
	 * @param audioSessionInfo Audio stream
	 * @param videoSessionInfo Video stream or null
	 */
	void handleSessionPrepare(SessionInfo audioSessionInfo, SessionInfo videoSessionInfo);

	/**
	 * The remote cancelled the invitation
	 */
	void handleSessionCanceledByRemote();

	/**
	 * The call failed
	 *
	 * @param error Error
	 */
	void handleCallError(IPCallError error);

	/**
	 * The remote asks to add video
	 *
	 * @param remoteSdp Remote SDP
	 * @param width Video width
	 * @param height Video height
	 */
	void handleAddVideo(String remoteSdp, int width, int height);

	void handleAddVideoAborted(int reason);

	/**
	 * Video has been added: the video stream to open
	 *
	 * @param sessionInfo Video stream
	 */
	void handleAddVideoSessionPrepare(SessionInfo sessionInfo);

	void handleOwnVideoAddedAccepted();

	void handleVideoAddedByRemote();

	void handleRemoveVideo();

	void handleRemoveVideoAborted(int reason);

	void handleRemoveVideoAccepted();

	void handleCallHold();

	void handleCallHoldAborted(int reason);

	void handleCallHoldAccepted();

	void handleCallResume();

	void handleCallResumeAborted(int reason);

	void handleCallResumeAccepted();

	void handleVideoResized(int width, int height);
}
