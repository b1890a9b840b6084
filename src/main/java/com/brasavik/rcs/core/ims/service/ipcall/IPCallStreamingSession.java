package com.brasavik.rcs.core.ims.service.ipcall;

import com.brasavik.rcs.core.content.LiveAudioContent;
import com.brasavik.rcs.core.content.LiveVideoContent;
import com.brasavik.rcs.core.ims.network.sip.FeatureTags;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.brasavik.rcs.core.ims.protocol.sdp.AudioOffer;
import com.brasavik.rcs.core.ims.protocol.sdp.Connection;
import com.brasavik.rcs.core.ims.protocol.sdp.MediaNegotiator;
import com.brasavik.rcs.core.ims.protocol.sdp.RtpSdpComposer;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpOffer;
import com.brasavik.rcs.core.ims.protocol.sdp.VideoOffer;
import com.brasavik.rcs.core.ims.protocol.sip.SipException;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.provider.ipcall.IPCall;

import kotlin.Pair;

/**
 * IP call session: a voice call, or a voice and video call, over RTP (MMTel). The session
 * negotiates the media in SDP; the RTP streams are opened by the listener from the stream
 * information given with handleSessionPrepare.
 */
public abstract class IPCallStreamingSession extends ImsServiceSession<IPCallStreamingSessionListener> {

	/**
	 * MMTel service, for the P-Preferred-Service header
	 */
	static final String SERVICE_HEADER = FeatureTags.ICSI_MMTEL;

	private LiveAudioContent audioContent;
	private LiveVideoContent videoContent;
	private IIPCallOfferSettings audioOfferSettings;
	private IIPCallOfferSettings videoOfferSettings;

	/**
	 * Negotiated streams, null until negotiated
	 */
	private SessionInfo audioSessionInfo;
	private SessionInfo videoSessionInfo;

	/**
	 * Time the call was answered, 0 before
	 */
	private long startTime;

	/**
	 * The remote cancelled the invitation
	 */
	private boolean canceledByRemote;

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param contact Remote contact
	 * @param audioContent Audio content
	 * @param videoContent Video content, null for a voice call
	 */
	public IPCallStreamingSession(ImsService parent, String contact, LiveAudioContent audioContent,
			LiveVideoContent videoContent) {
		super(parent, contact);
		this.audioContent = audioContent;
		this.videoContent = videoContent;
	}

	public LiveAudioContent getAudioContent() {
		return audioContent;
	}

	public LiveVideoContent getVideoContent() {
		return videoContent;
	}

	/**
	 * Sets the video content; null makes the call a voice call
	 *
	 * @param videoContent Video content
	 */
	public void setVideoContent(LiveVideoContent videoContent) {
		this.videoContent = videoContent;
	}

	public void setAudioOfferSettings(IIPCallOfferSettings audioOfferSettings) {
		this.audioOfferSettings = audioOfferSettings;
	}

	public void setVideoOfferSettings(IIPCallOfferSettings videoOfferSettings) {
		this.videoOfferSettings = videoOfferSettings;
	}

	/**
	 * @return True from the answer of the call until it ends
	 */
	public boolean isCallConnected() {
		return getSessionState() == STATE_ESTABLISHED;
	}

	/**
	 * Feature tags of the call: MMTel, and video for a video call
	 *
	 * @return Feature tags
	 */
	public String[] getFeatureTags() {
		String mmtel = FeatureTags.asIcsiRef(FeatureTags.ICSI_MMTEL);
		return videoContent != null ? new String[] { mmtel, FeatureTags.FEATURE_VIDEO } : new String[] { mmtel };
	}

	@Override
	public SipRequest createInvite() throws SipException {
		return SipMessageFactory.createInvite(getDialogPath(), getFeatureTags(), getDialogPath().getLocalContent(),
				SERVICE_HEADER);
	}

	/**
	 * Local connection of a stream: the local address and the booked ports
	 */
	private Connection localConnection(IIPCallOfferSettings settings) {
		String host = getDialogPath().getSipStack().getLocalIpAddress();
		return new Connection(host, settings.getLocalRtpPort(), host, settings.getLocalRtcpPort());
	}

	/**
	 * Builds the local SDP of the offers, each stream set to its local connection. A declined
	 * video (no video content) keeps its port 0.
	 *
	 * @param audio Audio offer
	 * @param video Video offer or null
	 * @return SDP
	 */
	protected String buildSdp(AudioOffer audio, VideoOffer video) {
		audio.setConnection(localConnection(audioOfferSettings));
		if (video != null && videoContent != null) {
			video.setConnection(localConnection(videoOfferSettings));
		}
		return new RtpSdpComposer().compose(new SdpOffer(getDialogPath().getSipStack().getLocalIpAddress(), audio, video));
	}

	/**
	 * Negotiates the media of a remote SDP (an offer to answer, or the answer to the own offer)
	 * and keeps the streams to open: where the remote receives them, the codec, and the local
	 * ports. Offered video is declined (port 0) when the call has no video or no video ports; video
	 * the remote refused (port 0) makes the call a voice call.
	 *
	 * @param remoteSdp Remote SDP
	 * @return The negotiated media, video null when the remote SDP has none
	 */
	protected SdpOffer negotiate(String remoteSdp) {
		MediaNegotiator negotiator = MediaNegotiator.create(remoteSdp);
		AudioOffer audio = negotiator.negotiateAudio();
		audioSessionInfo = streamInfo(audio.extractRtpSessionInfo(), audioOfferSettings);

		VideoOffer video = negotiator.negotiateVideo();
		videoSessionInfo = null;
		if (video.getConnection().getPort() <= 0) {
			video = null;
			videoContent = null;
		} else if (videoContent == null || videoOfferSettings == null) {
			logger.debug("Video declined");
			String host = getDialogPath().getSipStack().getLocalIpAddress();
			video.setConnection(new Connection(host, 0, host, 0));
			videoContent = null;
		} else {
			videoSessionInfo = streamInfo(video.extractRtpSessionInfo(), videoOfferSettings);
		}
		return new SdpOffer(getDialogPath().getSipStack().getLocalIpAddress(), audio, video);
	}

	private static SessionInfo streamInfo(SessionInfo info, IIPCallOfferSettings settings) {
		info.setLocal(new Pair<Integer, Integer>(settings.getLocalRtpPort(), settings.getLocalRtcpPort()));
		return info;
	}

	/**
	 * Tells the listeners the negotiated streams
	 */
	protected void notifySessionPrepare() {
		for (IPCallStreamingSessionListener listener : getListeners()) {
			listener.handleSessionPrepare(audioSessionInfo, videoSessionInfo);
		}
	}

	/**
	 * The RTP streams are run by the listener, which opens them on handleSessionPrepare and closes
	 * them when the call ends.
	 */
	@Override
	public void startMediaSession() throws Exception {
		startTime = System.currentTimeMillis();
	}

	/**
	 * Stores the duration of an answered call in the call log
	 */
	@Override
	public void closeMediaSession() {
		if (startTime > 0) {
			int duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
			startTime = 0;
			IPCall.getInstance().setDuration(getSessionID(), duration);
		}
	}

	/**
	 * The remote is busy: told apart from a declined call
	 */
	@Override
	public void handle486Busy(SipResponse resp) {
		logger.info("486 Busy received");
		getDialogPath().sessionTerminated();
		getImsService().removeSession(this);
		handleError(new IPCallError(IPCallError.SESSION_INITIATION_BUSY, resp.getReasonPhrase()));
	}

	@Override
	public void receiveCancel(SipRequest cancel) {
		canceledByRemote = true;
		super.receiveCancel(cancel);
	}

	@Override
	protected void handleSessionAborted(int reason) {
		if (canceledByRemote) {
			// An incoming call the remote gave up: a missed call
			IPCall.getInstance().setMissed(getSessionID(), 1);
			for (IPCallStreamingSessionListener listener : getListeners()) {
				listener.handleSessionCanceledByRemote();
			}
		} else {
			super.handleSessionAborted(reason);
		}
	}

	@Override
	public void handleError(ImsServiceError error) {
		if (isSessionInterrupted()) {
			return;
		}
		logger.info("Session error: " + error.getErrorCode() + ", reason=" + error.getMessage());
		closeMediaSession();
		getImsService().removeSession(this);

		IPCallError callError;
		if (error instanceof IPCallError) {
			callError = (IPCallError) error;
		} else if (error.getErrorCode() == ImsSessionBasedServiceError.SESSION_INITIATION_DECLINED) {
			callError = new IPCallError(IPCallError.SESSION_INITIATION_DECLINED, error.getMessage());
		} else if (error.getErrorCode() == ImsSessionBasedServiceError.SESSION_INITIATION_CANCELLED) {
			callError = new IPCallError(IPCallError.SESSION_INITIATION_CANCELLED, error.getMessage());
		} else {
			callError = new IPCallError(IPCallError.SESSION_INITIATION_FAILED, error.getMessage());
		}
		for (IPCallStreamingSessionListener listener : getListeners()) {
			listener.handleCallError(callError);
		}
	}

	@Override
	public String toString() {
		return "IPCallStreamingSession{" + getSessionID() + ", contact=" + getRemoteContact() + ", video="
				+ (videoContent != null) + "}";
	}
}
