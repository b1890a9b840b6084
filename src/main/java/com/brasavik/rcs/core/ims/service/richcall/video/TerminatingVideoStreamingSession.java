/*
 * Answers an incoming live video share to receive only. The constructor checks that the offer
 * carries a video stream and sizes the content from the negotiated H.264 level. run rings and
 * waits for the user's answer; on acceptance it negotiates the offer on the local ports, tells the
 * listeners the stream before sending 200 OK, and after the ACK starts the media session and
 * reports the session started.
 */
package com.brasavik.rcs.core.ims.service.richcall.video;

import com.brasavik.rcs.core.content.LiveVideoContent;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.sdp.MediaNegotiator;
import com.brasavik.rcs.core.ims.protocol.sdp.VideoOffer;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.FmtpH264;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.brasavik.rcs.platform.media.video.H264Codec;
import com.brasavik.rcs.platform.media.video.H264Factory;

/**
 * Incoming video share: rings until the user accepts with the local ports, then answers to
 * receive only.
 */
public class TerminatingVideoStreamingSession extends VideoStreamingSession {

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param invite INVITE request
	 */
	public TerminatingVideoStreamingSession(ImsService parent, SipRequest invite) {
		// An offer without video makes the constructor throw IllegalArgumentException before any
		// dialog path exists.
		super(parent, offeredVideo(invite.getSdpContent()), SipUtils.getAssertedIdentity(invite));
		createTerminatingDialogPath(invite);
	}

	/**
	 * The video the remote offers, at the level it can be negotiated at
	 *
	 * @throws IllegalArgumentException when the offer has no video
	 */
	private static LiveVideoContent offeredVideo(String sdp) {
		VideoOffer video = MediaNegotiator.create(sdp).negotiateVideo();
		// A port of zero or less means the offer has no usable video stream.
		if (video.getConnection().getPort() <= 0) {
			throw new IllegalArgumentException("No video stream offered");
		}
		// The negotiated format always carries the profile-level-id of a known level
		H264Codec codec = H264Factory.createProfile(((FmtpH264) video.getFormats().get(0).getFmtp()).getLevelId());
		// Width and height come from the codec profile of the level, not from any size in the
		// offer.
		return new LiveVideoContent(VIDEO_ENCODING, codec.getWidth(), codec.getHeight());
	}

	@Override
	public void run() {
		try {
			logger.info("Initiate a new video sharing session {" + this + "} as terminating");
			send180Ringing(getDialogPath().getInvite(), getDialogPath().getLocalTag());

			int answer = waitInvitationAnswer();
			if (answer == INVITATION_REJECTED) {
				logger.debug("Session has been rejected by user");
				getImsService().removeSession(this);
				handleSessionAborted(TERMINATION_BY_USER);
				return;
			} else if (answer == INVITATION_NOT_ANSWERED && !isSessionInterrupted()) {
				logger.debug("Session has been rejected on timeout");
				send486Busy(getDialogPath().getInvite(), getDialogPath().getLocalTag());
				getImsService().removeSession(this);
				handleSessionAborted(TERMINATION_BY_TIMEOUT);
				return;
			} else if (answer == INVITATION_CANCELED || isSessionInterrupted()) {
				logger.debug("Session has been canceled or aborted");
				return;
			}

			// Relies on setVideoShareSettings having set the local ports, since negotiate and
			// buildSdp read them.
			prepareMediaSession();
			String sdp = getDialogPath().getLocalContent();
			if (isSessionInterrupted()) {
				logger.debug("Session has been interrupted: end of processing");
				return;
			}
			// Listeners get the stream before the 200 OK so they can open RTP in time.
			notifySessionPrepare();

			logger.info("Send 200 OK");
			SipResponse resp = SipMessageFactory.create200OkInviteResponse(getDialogPath(), FEATURE_TAGS, sdp);
			getDialogPath().sigEstablished();
			if (getImsService().getImsModule().getSipManager().sendSipMessageAndWait(resp).isSipAck()) {
				logger.info("ACK request received");
				getDialogPath().sessionEstablished();
				// Runs only after the ACK, which records the session status as received.
				startMediaSession();
				handleSessionStarted();
			} else {
				logger.debug("No ACK received for INVITE");
				handleError(new ContentSharingError(ContentSharingError.SESSION_INITIATION_FAILED, "no ACK"));
			}
		} catch (Exception e) {
			logger.error("Session initiation has failed", e);
			handleError(new ContentSharingError(ContentSharingError.SESSION_INITIATION_FAILED, e.getMessage()));
		}
	}

	/**
	 * Negotiates the offer and sets the answer, to receive only, as the local SDP
	 */
	@Override
	public void prepareMediaSession() throws Exception {
		// negotiate also stores the stream that notifySessionPrepare hands to the listeners.
		VideoOffer video = negotiate(getDialogPath().getRemoteContent());
		video.setReceiveOnly();
		getDialogPath().setLocalContent(buildSdp(video));
	}
}
