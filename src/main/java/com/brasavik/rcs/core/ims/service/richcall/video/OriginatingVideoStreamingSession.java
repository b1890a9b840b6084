package com.brasavik.rcs.core.ims.service.richcall.video;

import com.brasavik.rcs.core.content.LiveVideoContent;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.sdp.Connection;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpFactory;
import com.brasavik.rcs.core.ims.protocol.sdp.VideoOffer;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.brasavik.rcs.core.ims.service.richcall.IVsOfferSettings;
import com.brasavik.rcs.platform.media.video.H264Codec;

/**
 * Outgoing video share: offers the own codec to send only; the stream is negotiated from the
 * answer.
 */
public class OriginatingVideoStreamingSession extends VideoStreamingSession {
	private final H264Codec videoCodec;

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param videoCodec Codec to offer
	 * @param contact Remote contact
	 * @param settings Local ports
	 */
	public OriginatingVideoStreamingSession(ImsService parent, H264Codec videoCodec, String contact,
			IVsOfferSettings settings) {
		super(parent, new LiveVideoContent(VIDEO_ENCODING, videoCodec.getWidth(), videoCodec.getHeight()),
				SipUtils.formatNumberToSipUri(contact));
		this.videoCodec = videoCodec;
		setVideoShareSettings(settings);
		createOriginatingDialogPath();
	}

	@Override
	public void run() {
		try {
			logger.info("Initiate a new video sharing session {" + this + "} as originating");
			VideoOffer video = SdpFactory.createVideoOffer(new Connection("", 0, "", 0), videoCodec);
			video.setSendOnly();
			getDialogPath().setLocalContent(buildSdp(video));

			logger.info("Send INVITE");
			SipRequest invite = createInvite();
			getAuthenticationAgent().setAuthorizationHeader(invite);
			getDialogPath().setInvite(invite);
			sendInvite(invite);
		} catch (Exception e) {
			logger.error("Session initiation has failed", e);
			handleError(new ContentSharingError(ContentSharingError.SESSION_INITIATION_FAILED, e.getMessage()));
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
