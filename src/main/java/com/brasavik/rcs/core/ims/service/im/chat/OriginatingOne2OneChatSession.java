package com.brasavik.rcs.core.ims.service.im.chat;

import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.im.InstantMessage;

import java.util.UUID;

/**
 * One-to-one chat session started here. The first message goes out once the MSRP session is
 * open.
 */
public class OriginatingOne2OneChatSession extends OneOneChatSession {

	private final InstantMessage firstMessage;

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param contact Remote contact (SIP URI)
	 * @param firstMessage First message, or null
	 */
	public OriginatingOne2OneChatSession(ImsService parent, String contact, InstantMessage firstMessage) {
		super(parent, contact);
		this.firstMessage = firstMessage;
		createOriginatingDialogPath();
		String contributionId = UUID.randomUUID().toString();
		setContributionAndChatID(contributionId, isCpmSession() ? UUID.randomUUID().toString() : null);
	}

	@Override
	public InstantMessage getFirstMessage() {
		return firstMessage;
	}

	@Override
	public int getSessionDirection() {
		return 0;
	}

	@Override
	public void run() {
		try {
			logger.info("Initiate a new 1-1 chat session {%s} as originating", this);

			MsrpConstants.Setup localSetup = createSetupOffer();
			logger.debug("Local setup attribute is %s", localSetup);

			// The local SDP must be in the dialog path before the INVITE is built
			getDialogPath().setLocalContent(generateSdp(localSetup));

			SipRequest invite = createInvite();
			getAuthenticationAgent().setAuthorizationHeader(invite);
			getDialogPath().setInvite(invite);
			sendInvite(invite);
		} catch (Exception e) {
			logger.error("Session initiation has failed", e);
			handleError(new ChatError(ChatError.SESSION_INITIATION_FAILED, e.getMessage()));
		}
	}
}
