package com.brasavik.rcs.core.ims.service.ipcall;

import com.brasavik.rcs.core.content.LiveAudioContent;
import com.brasavik.rcs.core.content.LiveVideoContent;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.brasavik.rcs.core.ims.protocol.sdp.AudioOffer;
import com.brasavik.rcs.core.ims.protocol.sdp.Connection;
import com.brasavik.rcs.core.ims.protocol.sdp.MediaNegotiator;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpFactory;
import com.brasavik.rcs.core.ims.protocol.sdp.VideoOffer;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.platform.media.MediaProvider;

/**
 * Outgoing IP call: the INVITE carries the offer of the own codecs; the media is negotiated from
 * the answer.
 */
public class OriginatingIPCallStreamingSession extends IPCallStreamingSession {

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param contact Remote contact
	 * @param audioContent Audio content
	 * @param videoContent Video content, null for a voice call
	 */
	public OriginatingIPCallStreamingSession(ImsService parent, String contact, LiveAudioContent audioContent,
			LiveVideoContent videoContent) {
		super(parent, SipUtils.formatNumberToSipUri(contact), audioContent, videoContent);
		createOriginatingDialogPath();
	}

	@Override
	public void run() {
		try {
			logger.info("Initiate a new IP call session {" + this + "} as originating");

			// The offers carry no address yet: buildSdp sets the local connections
			MediaProvider mediaProvider = MediaProvider.create();
			AudioOffer audio = SdpFactory.createAudioOffer(new Connection("", 0, "", 0), mediaProvider.provideAudioCodec());
			VideoOffer video = getVideoContent() != null
					? SdpFactory.createVideoOffer(new Connection("", 0, "", 0), mediaProvider.provideVideoCodec())
					: null;
			getDialogPath().setLocalContent(buildSdp(audio, video));

			logger.info("Send INVITE");
			SipRequest invite = createInvite();
			getAuthenticationAgent().setAuthorizationHeader(invite);
			getDialogPath().setInvite(invite);
			sendInvite(invite);
		} catch (Exception e) {
			logger.error("Session initiation has failed", e);
			handleError(new IPCallError(IPCallError.SESSION_INITIATION_FAILED, e.getMessage()));
		}
	}

	/**
	 * 180 Ringing, or 183 Session Progress: with an SDP, the remote plays early media (a ring back
	 * tone or an announcement) on the audio stream of its SDP.
	 */
	@Override
	public void handle180Ringing(SipResponse resp) {
		super.handle180Ringing(resp);
		String sdp = resp.getSdpContent();
		if (resp.getStatusCode() == 183 && sdp != null && sdp.length() > 0) {
			SessionInfo earlyMedia = MediaNegotiator.create(sdp).negotiateAudio().extractRtpSessionInfo();
			for (IPCallStreamingSessionListener listener : getListeners()) {
				listener.handleSessionEarlyMedia(earlyMedia);
			}
		} else {
			for (IPCallStreamingSessionListener listener : getListeners()) {
				listener.handleRinging();
			}
		}
	}

	/**
	 * Negotiates the answer of the 200 OK, before the ACK
	 */
	@Override
	public void prepareMediaSession() throws Exception {
		negotiate(getDialogPath().getRemoteContent());
		notifySessionPrepare();
	}
}
