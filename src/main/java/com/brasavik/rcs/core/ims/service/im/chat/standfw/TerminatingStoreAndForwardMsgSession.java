package com.brasavik.rcs.core.ims.service.im.chat.standfw;

import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;
import com.brasavik.rcs.core.ims.service.im.chat.TerminatingOne2OneChatSession;

/**
 * Terminating chat session in Store & Forward mode
 * 
 */
public class TerminatingStoreAndForwardMsgSession extends TerminatingOne2OneChatSession {
	/**
	 * Constructor
	 * 
	 * @param parent IMS service
	 * @param invite Initial INVITE request
	 */
	public TerminatingStoreAndForwardMsgSession(ImsService parent, SipRequest invite) {
		// The remote contact handed to the parent is the referred identity taken from the INVITE,
		// not a value read here.
		super(parent, invite, ChatUtils.getReferredIdentity(invite));
	}

	/**
	 * Is store and forward
	 * 
	 * @return Boolean
	 */
	public boolean isStoreAndForward() {
		return true;
	}

	/**
	 * Send 486 Busy to current and waiting invitations 
	 */
	protected void sendBusyOrByeToOldInvitations() {
		// Nothing to do
	}

	/**
	 * Is busy here to current invitation
	 * 
	 * @return Boolean
	 */
	public boolean busyHereToCurrentInvitationSent() {
		// Always false, since sendBusyOrByeToOldInvitations does nothing in this session and no
		// 486 is ever sent.
		return false;
	}
}
