package com.brasavik.rcs.core.ims.service.richcall.video;

import com.brasavik.rcs.core.content.LiveVideoContent;
import com.brasavik.rcs.core.ims.network.sip.FeatureTags;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.brasavik.rcs.core.ims.protocol.sdp.Connection;
import com.brasavik.rcs.core.ims.protocol.sdp.MediaNegotiator;
import com.brasavik.rcs.core.ims.protocol.sdp.RtpSdpComposer;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpOffer;
import com.brasavik.rcs.core.ims.protocol.sdp.VideoOffer;
import com.brasavik.rcs.core.ims.protocol.sip.SipException;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingSession;
import com.brasavik.rcs.core.ims.service.richcall.IVsOfferSettings;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.sharing.RichCall;

import kotlin.Pair;

/**
 * Live video sharing during a call: a one-way H.264 stream over RTP, from the originating side to
 * the terminating side. The session negotiates the video in SDP; the RTP stream is opened by the
 * listener from the stream information given with handleSessionPrepare.
 */
public abstract class VideoStreamingSession extends ContentSharingSession<VideoStreamingSessionListener> {

	/**
	 * Feature tags of a video share: it takes place in a voice call
	 */
	static final String[] FEATURE_TAGS = { FeatureTags.FEATURE_3GPP_CS_VOICE };

	/**
	 * Encoding of the shared video
	 */
	static final String VIDEO_ENCODING = "video/H264";

	/**
	 * Local ports
	 */
	private IVsOfferSettings videoShareSettings;

	/**
	 * Negotiated stream, null until negotiated
	 */
	private SessionInfo sessionInfo;

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param content Video content
	 * @param contact Remote contact
	 */
	public VideoStreamingSession(ImsService parent, LiveVideoContent content, String contact) {
		super(parent, content, contact);
	}

	public void setVideoShareSettings(IVsOfferSettings videoShareSettings) {
		this.videoShareSettings = videoShareSettings;
	}

	@Override
	public SipRequest createInvite() throws SipException {
		return SipMessageFactory.createInvite(getDialogPath(), FEATURE_TAGS, getDialogPath().getLocalContent(), null);
	}

	/**
	 * Builds the local SDP of a video offer or answer on the local ports
	 *
	 * @param video Video offer
	 * @return SDP
	 */
	protected String buildSdp(VideoOffer video) {
		String host = getDialogPath().getSipStack().getLocalIpAddress();
		video.setConnection(new Connection(host, videoShareSettings.getLocalRtpPort(), host,
				videoShareSettings.getLocalRtcpPort()));
		return new RtpSdpComposer().compose(new SdpOffer(host, null, video));
	}

	/**
	 * Negotiates the video of a remote SDP (an offer to answer, or the answer to the own offer)
	 * and keeps the stream: where the remote receives it, the codec, and the local ports.
	 *
	 * @param remoteSdp Remote SDP
	 * @return The negotiated video
	 * @throws IllegalArgumentException when the remote SDP has no video
	 */
	protected VideoOffer negotiate(String remoteSdp) {
		VideoOffer video = MediaNegotiator.create(remoteSdp).negotiateVideo();
		if (video.getConnection().getPort() <= 0) {
			throw new IllegalArgumentException("No video stream in the remote SDP");
		}
		SessionInfo info = video.extractRtpSessionInfo();
		info.setLocal(new Pair<Integer, Integer>(videoShareSettings.getLocalRtpPort(), videoShareSettings.getLocalRtcpPort()));
		sessionInfo = info;
		return video;
	}

	/**
	 * Tells the listeners the negotiated stream
	 */
	protected void notifySessionPrepare() {
		for (VideoStreamingSessionListener listener : getListeners()) {
			listener.handleSessionPrepare(sessionInfo);
		}
	}

	/**
	 * The RTP stream is run by the listener, which opens it on handleSessionPrepare
	 */
	@Override
	public void startMediaSession() throws Exception {
		RichCall.getInstance().setStatus(getSessionID(), getSessionDirection() == 0 ? EventLogData.STATUS_SENT : EventLogData.STATUS_RECEIVED);
	}

	/**
	 * The RTP stream is closed by the listener when the session ends
	 */
	@Override
	public void closeMediaSession() {
		sessionInfo = null;
	}

	@Override
	protected void handleSessionAborted(int reason) {
		RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_CANCELED);
		super.handleSessionAborted(reason);
	}

	@Override
	protected void handleTerminatedByRemote() {
		RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_TERMINATED);
		super.handleTerminatedByRemote();
	}

	@Override
	public void handleError(ImsServiceError error) {
		if (isSessionInterrupted()) {
			return;
		}
		logger.info("Session error: " + error.getErrorCode() + ", reason=" + error.getMessage());
		closeMediaSession();
		getImsService().removeSession(this);
		RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_FAILED);

		ContentSharingError sharingError;
		if (error instanceof ContentSharingError) {
			sharingError = (ContentSharingError) error;
		} else if (error.getErrorCode() == ImsSessionBasedServiceError.SESSION_INITIATION_DECLINED) {
			sharingError = new ContentSharingError(ContentSharingError.SESSION_INITIATION_DECLINED, error.getMessage());
		} else if (error.getErrorCode() == ImsSessionBasedServiceError.SESSION_INITIATION_CANCELLED) {
			sharingError = new ContentSharingError(ContentSharingError.SESSION_INITIATION_CANCELLED, error.getMessage());
		} else {
			sharingError = new ContentSharingError(ContentSharingError.SESSION_INITIATION_FAILED, error.getMessage());
		}
		for (VideoStreamingSessionListener listener : getListeners()) {
			listener.handleSharingError(sharingError);
		}
	}
}
