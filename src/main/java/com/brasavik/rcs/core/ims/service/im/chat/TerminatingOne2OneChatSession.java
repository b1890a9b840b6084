/*
 * Handles a one-to-one chat invitation from a remote contact. The constructor reads the remote
 * identity, the CPM flag, the IDs, the subject and the first message from the INVITE. run first
 * clears older invitations from the same contact, then rings and waits for the user unless chats
 * are auto-accepted. After that it answers the remote SDP and sends 200 OK, opening MSRP on its
 * own thread when the local setup is passive. busyHereSent is shared between sessions: a newer
 * session sets it on an older pending one, and the older run stops once it reads it after its
 * wait.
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
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.StringUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.UUID;

/**
 * One-to-one chat session invited from the remote. A newer invitation from the same contact
 * replaces the older ones.
 */
public class TerminatingOne2OneChatSession extends OneOneChatSession {

	/**
	 * First message carried by the INVITE, or null
	 */
	private final InstantMessage firstMessage;

	/**
	 * Whether this invitation was answered busy because a newer one replaced it
	 */
	private volatile boolean busyHereSent = false;

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param invite Initial INVITE request
	 */
	public TerminatingOne2OneChatSession(ImsService parent, SipRequest invite) {
		// By default the remote contact is the asserted identity of the INVITE.
		this(parent, invite, SipUtils.getAssertedIdentity(invite));
	}

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param invite Initial INVITE request
	 * @param remote Remote contact
	 */
	public TerminatingOne2OneChatSession(ImsService parent, SipRequest invite, String remote) {
		super(parent, remote);
		createTerminatingDialogPath(invite);
		setCpmSession(ChatUtils.isCPMSession(invite));
		String contributionId = invite.getHeader(SipUtils.HEADER_CONTRIBUTION_ID);
		// Without a Contribution-ID header a random UUID is used; the conversation ID stays null
		// when its header is absent.
		setContributionAndChatID(contributionId != null ? contributionId : UUID.randomUUID().toString(),
				invite.getHeader(SipUtils.HEADER_CONVERSATION_ID));
		setSubject(invite.getHeader("Subject"));
		// The first message is read from the INVITE and attributed to the remote contact.
		firstMessage = ChatUtils.getFirstMessage(invite, remote);
	}

	@Override
	public InstantMessage getFirstMessage() {
		return firstMessage;
	}

	@Override
	public int getSessionDirection() {
		// 1 marks a terminating session, where OriginatingOne2OneChatSession returns 0.
		return 1;
	}

	@Override
	public String getDirection() {
		return "sendrecv";
	}

	/**
	 * Answers busy to the pending invitations of the same contact and ends its established
	 * chats, which this invitation replaces
	 */
	protected void sendBusyOrByeToOldInvitations() {
		// Scans every session of the IMS service and keeps only other terminating 1-1 sessions
		// with the same remote contact.
		Enumeration<ImsServiceSession> sessions = getImsService().getSessions();
		while (sessions.hasMoreElements()) {
			ImsServiceSession session = sessions.nextElement();
			if (session == this || !(session instanceof TerminatingOne2OneChatSession)
					|| !session.isRemoteContactSession(getRemoteContact())) {
				continue;
			}
			TerminatingOne2OneChatSession old = (TerminatingOne2OneChatSession) session;
			// Established old chats are aborted, while pending ones get one 486 Busy, guarded by
			// their flag so a second newer invitation doesn't answer them again.
			if (old.getDialogPath().isSessionEstablished()) {
				old.abortSession(TERMINATION_BY_SYSTEM);
			} else if (!old.busyHereToCurrentInvitationSent()) {
				// The flag is set before the 486 so the old session's run, checking it after its
				// wait, returns without answering the INVITE again.
				old.busyHereSent = true;
				old.send486Busy(old.getDialogPath().getInvite(), old.getDialogPath().getLocalTag());
				old.interruptSession();
				// Removed from the service so later scans and lookups no longer find it.
				getImsService().removeSession(old);
			}
		}
	}

	/**
	 * Was this invitation answered busy because a newer one replaced it
	 */
	public boolean busyHereToCurrentInvitationSent() {
		return busyHereSent;
	}

	@Override
	public void run() {
		try {
			logger.info("Initiate a new 1-1 chat session {%s} as terminating", this);

			// Done before ringing, so only the newest invitation of a contact is offered to the
			// user.
			sendBusyOrByeToOldInvitations();

			send180Ringing(getDialogPath().getInvite(), getDialogPath().getLocalTag());

			if (!RcsSettings.getInstance().isChatAutoAccepted()) {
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
			// A newer invitation already answered this one busy while it waited, or before it
			// started when auto-accept skips the wait, so processing stops.
			if (busyHereToCurrentInvitationSent()) {
				return;
			}

			byte[] remoteSdp = getDialogPath().getInvite().getSdpContent().getBytes(StringUtils.UTF8);
			MediaDescription mediaDesc = new SdpParser(remoteSdp).getMediaDescriptions().elementAt(0);
			getMsrpMgr().setSecured(mediaDesc.protocol);
			// Only the first media description is read; its protocol sets MSRP security, and an
			// SDP with no media throws into the catch below.
			analyzeRemoteSdp(remoteSdp);

			MsrpConstants.Setup remoteSetup = SdpUtils.extractSetupWithDefault(mediaDesc);
			// The remote setup attribute, or a default when it is absent, decides whether the
			// local side is active or passive.
			MsrpConstants.Setup localSetup = createSetupAnswer(remoteSetup);
			logger.debug("Remote setup attribute is %s, local is %s", remoteSetup, localSetup);

			String sdp = generateSdp(localSetup);
			getDialogPath().setLocalContent(sdp);

			// Checked after the local SDP is built and before MSRP or 200 OK, so an interrupted
			// session sends nothing more.
			if (isInterrupted()) {
				logger.debug("Session has been interrupted: end of processing");
				return;
			}

			// A passive local side waits for the remote connection on its own thread, so the
			// 200 OK isn't held back
			if (localSetup.isPassive()) {
				MsrpSession session = getMsrpMgr().createMsrpSession(remoteSdp, this);
				// Success reports are off, and failure reports follow isMsrpFailureReportRequired.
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
			// The ACK is handed to handleAck with both SDPs and the local setup; without it the
			// session fails.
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
