/*
 * Handles an incoming geolocation share, from the INVITE to the received document. The constructor
 * reads the offered file name and size from the INVITE's SDP and builds the dialog. run rings,
 * waits for the user's answer, builds a receive-only SDP answer, prepares the MSRP session and
 * sends 200 OK. With a passive local setup, the MSRP connection is opened on its own thread before
 * the 200 OK goes out; otherwise it is opened after the ACK. msrpDataReceived parses the document,
 * stores its bytes, then reports the transfer.
 */
package com.brasavik.rcs.core.ims.service.richcall.geoloc;

import com.brasavik.rcs.core.content.GeolocContent;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.MediaAttribute;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.MediaDescription;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.SdpParser;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.brasavik.rcs.provider.sharing.RichCall;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Incoming geolocation share: rings until the user accepts, answers to receive only, and reads
 * the geolocation document received over MSRP.
 */
public class TerminatingGeolocTransferSession extends GeolocTransferSession {
	/**
	 * Captures the quoted value after name: in the file-selector attribute, e.g. name:"here.xml"
	 * gives here.xml.
	 */
	private static final Pattern NAME = Pattern.compile("name:\"([^\"]*)\"");

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param invite INVITE request
	 */
	public TerminatingGeolocTransferSession(ImsService parent, SipRequest invite) {
		// The dialog path does not exist yet, so the content is built straight from the INVITE's
		// SDP; the remote contact is the asserted identity.
		super(parent, offeredDocument(invite.getSdpContent()), SipUtils.getAssertedIdentity(invite));
		createTerminatingDialogPath(invite);
	}

	/**
	 * The document the file-selector of the offer describes, without data until received
	 */
	private static GeolocContent offeredDocument(String sdp) {
		// Only the first media description is read; if this throws, the service answers the
		// invitation with 488.
		MediaDescription media = new SdpParser(sdp.getBytes(StandardCharsets.UTF_8)).getMediaDescriptions().elementAt(0);
		MediaAttribute selector = media.getMediaAttribute("file-selector");
		String name = "geolocation_push.xml";
		// Size stays 0 without a file-selector or its size attribute; a non-numeric size throws,
		// which also leads to 488.
		long size = 0;
		if (selector != null) {
			Matcher matcher = NAME.matcher(selector.getValue());
			if (matcher.find()) {
				name = matcher.group(1);
			}
			MediaAttribute sizeAttribute = media.getMediaAttribute("file-selector:size");
			if (sizeAttribute != null) {
				size = Long.parseLong(sizeAttribute.getValue());
			}
		}
		// Data stays null until msrpDataReceived sets it.
		return new GeolocContent(name, size, null);
	}

	@Override
	public void run() {
		try {
			logger.info("Initiate a new geolocation sharing session {" + this + "} as terminating");
			send180Ringing(getDialogPath().getInvite(), getDialogPath().getLocalTag());

			int answer = waitInvitationAnswer();
			// A rejection or timeout removes the session and logs it as cancelled, but only the
			// timeout sends 486 Busy here; a cancel returns with no further step.
			if (answer == INVITATION_REJECTED) {
				logger.debug("Session has been rejected by user");
				getImsService().removeSession(this);
				handleSessionAborted(TERMINATION_BY_USER);
				return;
			} else if (answer == INVITATION_NOT_ANSWERED) {
				logger.debug("Session has been rejected on timeout");
				send486Busy(getDialogPath().getInvite(), getDialogPath().getLocalTag());
				getImsService().removeSession(this);
				handleSessionAborted(TERMINATION_BY_TIMEOUT);
				return;
			} else if (answer == INVITATION_CANCELED) {
				logger.debug("Session has been canceled");
				return;
			}

			MediaDescription media = new SdpParser(getDialogPath().getRemoteContent().getBytes(StandardCharsets.UTF_8))
					.getMediaDescriptions().elementAt(0);
			getMsrpMgr().setSecured(media.protocol);
			// The local setup answers the remote's setup attribute, or its default when absent,
			// and decides which side opens the MSRP connection.
			final MsrpConstants.Setup localSetup = createSetupAnswer(SdpUtils.extractSetupWithDefault(media));
			String sdp = buildSdp(localSetup, "recvonly");
			getDialogPath().setLocalContent(sdp);
			prepareMediaSession();

			// The session may have been ended while the answer was built; then no 200 OK is sent.
			if (isSessionInterrupted()) {
				logger.debug("Session has been interrupted: end of processing");
				return;
			}
			// Waiting for the remote's connection here would block sending the 200 OK it needs to
			// connect.
			if (localSetup.isPassive()) {
				// The remote connects: wait for it while the answer goes out
				new Thread() {
					@Override
					public void run() {
						try {
							startMediaSession();
						} catch (Exception e) {
							logger.error("Can't open the MSRP session", e);
							handleError(new ContentSharingError(ContentSharingError.SESSION_INITIATION_FAILED, e.getMessage()));
						}
					}
				}.start();
			}

			logger.info("Send 200 OK");
			SipResponse resp = SipMessageFactory.create200OkInviteResponse(getDialogPath(), FEATURE_TAGS, sdp);
			getDialogPath().sigEstablished();
			// sendSipMessageAndWait returns once the ACK arrives or the wait ends; without an ACK
			// the share fails with SESSION_INITIATION_FAILED.
			if (getImsService().getImsModule().getSipManager().sendSipMessageAndWait(resp).isSipAck()) {
				logger.info("ACK request received");
				getDialogPath().sessionEstablished();
				// An active side connects only now, after the remote has the answer.
				if (!localSetup.isPassive()) {
					startMediaSession();
				}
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

	@Override
	public void prepareMediaSession() throws Exception {
		createMsrpSession();
	}

	@Override
	public void startMediaSession() throws Exception {
		getMsrpMgr().openMsrpSession();
	}

	/**
	 * The whole document has been received: the geolocation is read from it
	 */
	@Override
	public synchronized void msrpDataReceived(String msgId, byte[] data, String mimeType) {
		// The lock is shared with handleTerminatedByRemote, so a BYE arriving right after the
		// document waits until the transfer is reported.
		GeolocPush geoloc = ChatUtils.parseGeolocDocument(new String(data, StandardCharsets.UTF_8));
		if (geoloc == null) {
			logger.error("Invalid geolocation document received");
			terminateSession(TERMINATION_BY_SYSTEM);
			handleError(new ContentSharingError(ContentSharingError.UNSUPPORTED_MEDIA_TYPE, "invalid geolocation"));
			return;
		}
		// Bytes go to the content and the call log, and the parsed geolocation is set, before
		// geolocTransfered notifies listeners with it.
		getContent().setData(data);
		RichCall.getInstance().updateCallData(getSessionID(), data);
		setGeoloc(geoloc);
		geolocTransfered();
	}

	@Override
	public void msrpDataTransfered(String msgId) {
		logger.debug("Unexpected data transferred on a receiving session");
	}
}
