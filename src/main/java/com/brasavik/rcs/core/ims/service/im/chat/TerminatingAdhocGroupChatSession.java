/*
 * Handles a group chat invitation that a conference focus sends, from the INVITE to the 200 OK and
 * its ACK. The constructor takes the referred identity, the resource-list participants, the CPM
 * flag, the IDs, the subject and the Session-Replaces header from the INVITE. run sends 180
 * Ringing and waits for the user unless group chats are auto-accepted. It then answers the remote
 * SDP and sends 200 OK, opening MSRP on its own thread when the local setup is passive. Any
 * exception thrown in run ends as a SESSION_INITIATION_FAILED error.
 */
package com.brasavik.rcs.core.ims.service.im.chat;

import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.MediaDescription;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.SdpParser;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.protocol.sip.SipTransactionContext;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.StringUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Group chat invitation from a conference focus. The remote contact is the participant who
 * invited us; the other participants come from the resource list of the INVITE.
 */
public class TerminatingAdhocGroupChatSession extends GroupChatSession {

	/**
	 * Session this invitation replaces, from the Session-Replaces header, or null
	 */
	private final String replacedSessionId;

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param invite Initial INVITE request
	 */
	public TerminatingAdhocGroupChatSession(ImsService parent, SipRequest invite) {
		super(parent, ChatUtils.getReferredIdentity(invite), ChatUtils.getListOfParticipants(invite));
		createTerminatingDialogPath(invite);
		setCpmSession(ChatUtils.isCPMSession(invite));
		String contributionId = invite.getHeader(SipUtils.HEADER_CONTRIBUTION_ID);
		// With no Contribution-ID header a random UUID is used, while the conversation ID is taken
		// as it is, null when the header is absent.
		setContributionAndChatID(contributionId != null ? contributionId : UUID.randomUUID().toString(),
				invite.getHeader(SipUtils.HEADER_CONVERSATION_ID));
		setSubject(invite.getHeader("Subject"));
		replacedSessionId = invite.getHeader("Session-Replaces");
		// The inviting participant is added to the participants read from the INVITE, so the list
		// holds them too.
		participants.addParticipant(getRemoteContact());
	}

	public String getReplacedSessionId() {
		return replacedSessionId;
	}

	@Override
	public int getSessionDirection() {
		return 1;
	}

	@Override
	public void run() {
		try {
			logger.info("Initiate a new ad-hoc group chat session {%s} as terminating", this);

			send180Ringing(getDialogPath().getInvite(), getDialogPath().getLocalTag());

			// With auto-accept on, no answer is awaited and negotiation starts right after the
			// ringing.
			if (!RcsSettings.getInstance().isGroupChatAutoAccepted()) {
				int answer = waitInvitationAnswer();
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
			}

			byte[] remoteSdp = getDialogPath().getInvite().getSdpContent().getBytes(StringUtils.UTF8);
			// Only the first media description is read, and its protocol decides whether MSRP is
			// secured; an SDP with no media throws and ends in the catch below.
			MediaDescription mediaDesc = new SdpParser(remoteSdp).getMediaDescriptions().elementAt(0);
			getMsrpMgr().setSecured(mediaDesc.protocol);
			analyzeRemoteSdp(remoteSdp);

			// The local setup answers the remote setup attribute, or a default when the attribute
			// is absent.
			MsrpConstants.Setup localSetup = createSetupAnswer(SdpUtils.extractSetupWithDefault(mediaDesc));
			String sdp = generateSdp(localSetup);
			getDialogPath().setLocalContent(sdp);

			// Checked after the local SDP is built but before any MSRP or 200 OK, so an
			// interrupted session sends nothing more.
			if (isInterrupted()) {
				logger.debug("Session has been interrupted: end of processing");
				return;
			}

			// When passive, the MSRP session is opened on its own thread while the 200 OK goes
			// out; success reports are off, and failure reports follow
			// isMsrpFailureReportRequired.
			if (localSetup.isPassive()) {
				MsrpSession session = getMsrpMgr().createMsrpSession(remoteSdp, this);
				session.setFailureReportOption(isMsrpFailureReportRequired());
				session.setSuccessReportOption(false);
				new Thread() {
					@Override
					public void run() {
						try {
							getMsrpMgr().openMsrpSession();
							mediaSessionOpened();
						} catch (IOException e) {
							logger.error("Can't create the MSRP server session", e);
							handleError(new ChatError(ChatError.SESSION_INITIATION_FAILED, e.getMessage()));
						}
					}
				}.start();
			}

			logger.info("Send 200 OK");
			SipResponse resp = SipMessageFactory.create200OkInviteResponse(getDialogPath(), getFeatureTags(), sdp);
			// Signalling is marked established before the 200 OK is sent and its ACK awaited.
			getDialogPath().sigEstablished();
			SipTransactionContext ctx = getImsService().getImsModule().getSipManager().sendSipMessageAndWait(resp);
			if (ctx.isSipAck()) {
				handleAck(getMsrpMgr(), this, remoteSdp, localSetup, resp);
			} else {
				logger.debug("No ACK received for INVITE");
				handleError(new ChatError(ChatError.SESSION_INITIATION_FAILED));
			}
		} catch (Exception e) {
			logger.error("Session initiation has failed", e);
			handleError(new ChatError(ChatError.SESSION_INITIATION_FAILED, e.getMessage()));
		}
	}
}
