package com.brasavik.rcs.core.ims.service.ipcall;

import com.brasavik.rcs.core.content.LiveAudioContent;
import com.brasavik.rcs.core.content.LiveVideoContent;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.sdp.MediaNegotiator;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpOffer;
import com.brasavik.rcs.core.ims.protocol.sdp.VideoOffer;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.FmtpH264;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.platform.media.audio.AmrWbCodec;
import com.brasavik.rcs.platform.media.video.H264Codec;
import com.brasavik.rcs.platform.media.video.H264Factory;
import com.brasavik.rcs.provider.ipcall.IPCall;

/**
 * Incoming IP call: rings until the user answers, then answers the offer with the negotiated
 * media.
 */
public class TerminatingIPCallStreamingSession extends IPCallStreamingSession {

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param invite INVITE request
	 */
	public TerminatingIPCallStreamingSession(ImsService parent, SipRequest invite) {
		super(parent, SipUtils.getAssertedIdentity(invite), new LiveAudioContent(new AmrWbCodec().mimeType()),
				offeredVideo(invite.getSdpContent()));
		createTerminatingDialogPath(invite);
	}

	/**
	 * The video the remote offers, at the level it can be negotiated at
	 *
	 * @param sdp Remote SDP
	 * @return Video content, or null for a voice call
	 */
	private static LiveVideoContent offeredVideo(String sdp) {
		VideoOffer video = MediaNegotiator.create(sdp).negotiateVideo();
		// Without a video media line, or with video refused, the port is 0
		if (video.getConnection().getPort() <= 0) {
			return null;
		}
		// The negotiated format always carries the profile-level-id of a known level
		H264Codec codec = H264Factory.createProfile(((FmtpH264) video.getFormats().get(0).getFmtp()).getLevelId());
		return new LiveVideoContent(IPCallService.VIDEO_ENCODING, codec.getWidth(), codec.getHeight());
	}

	@Override
	public void run() {
		try {
			logger.info("Initiate a new IP call session {" + this + "} as terminating");
			send180Ringing(getDialogPath().getInvite(), getDialogPath().getLocalTag());

			int answer = waitInvitationAnswer();
			if (answer == INVITATION_REJECTED) {
				logger.debug("Session has been rejected by user");
				IPCall.getInstance().setRejected(getSessionID(), 1);
				getImsService().removeSession(this);
				handleSessionAborted(TERMINATION_BY_USER);
				return;
			} else if (answer == INVITATION_NOT_ANSWERED) {
				logger.debug("Session has been rejected on timeout");
				send486Busy(getDialogPath().getInvite(), getDialogPath().getLocalTag());
				IPCall.getInstance().setMissed(getSessionID(), 1);
				getImsService().removeSession(this);
				handleSessionAborted(TERMINATION_BY_TIMEOUT);
				return;
			} else if (answer == INVITATION_CANCELED) {
				logger.debug("Session has been canceled");
				return;
			}

			// Answer the offer with the negotiated media
			prepareMediaSession();
			String sdp = getDialogPath().getLocalContent();

			if (isSessionInterrupted()) {
				logger.debug("Session has been interrupted: end of processing");
				return;
			}
			notifySessionPrepare();

			logger.info("Send 200 OK");
			SipResponse resp = SipMessageFactory.create200OkInviteResponse(getDialogPath(), getFeatureTags(), sdp);
			getDialogPath().sigEstablished();
			if (getImsService().getImsModule().getSipManager().sendSipMessageAndWait(resp).isSipAck()) {
				logger.info("ACK request received");
				getDialogPath().sessionEstablished();
				startMediaSession();
				handleSessionStarted();
			} else {
				logger.debug("No ACK received for INVITE");
				handleError(new IPCallError(IPCallError.SESSION_INITIATION_FAILED, "no ACK"));
			}
		} catch (Exception e) {
			logger.error("Session initiation has failed", e);
			handleError(new IPCallError(IPCallError.SESSION_INITIATION_FAILED, e.getMessage()));
		}
	}

	/**
	 * Negotiates the offer and sets the answer as the local SDP
	 */
	@Override
	public void prepareMediaSession() throws Exception {
		SdpOffer media = negotiate(getDialogPath().getRemoteContent());
		getDialogPath().setLocalContent(buildSdp(media.getAudioOffer(), media.getVideoOffer()));
	}
}
