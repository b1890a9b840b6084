/*
 * Queues standalone messages whose content fits the pager-mode limit, then sends each one from a
 * background loop as a SIP MESSAGE with a CPIM body. sendStandaloneMessage rejects oversized
 * content and otherwise adds a StandaloneMessage to the inherited buffer. run takes messages from
 * that buffer until it yields null and passes each one to sendSipMessage. sendSipMessage builds a
 * dialog path and wraps the content in CPIM. It sends once, retries once with proxy authorization
 * after a 407, and reports "delivered" or "failed" to the core listener.
 * isStandalonePagerModeService is a static check that an incoming request has the pager-mode
 * feature tag and a CPIM body.
 */
package com.brasavik.rcs.core.ims.service.im.standalone;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimUtils;
import com.brasavik.rcs.core.ims.protocol.sip.SipDialogPath;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipTransactionContext;
import com.brasavik.rcs.core.ims.service.ImsEventManager;
import com.brasavik.rcs.core.ims.service.SessionAuthenticationAgent;
import com.brasavik.rcs.core.ims.service.im.InstantMessagingService;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * Standalone (pager mode) manager
 */
public final class StandalonePagerModeManager extends ImsEventManager {
	
	/**
	 * Immutable holder for one queued send, read later by the run loop.
	 */
	public static final class StandaloneMessage {
		public final String conversationId;
		public final boolean isGroup;
		public final String contact;
		public final String msgId;
		public final MmContent content;
		
		public StandaloneMessage(String contact, String msgId, MmContent content) {
			// One-to-one form: conversationId is null and isGroup is false, so the CPIM body names
			// the recipient and both conversation-id arguments of the MESSAGE are null.
			this(null, false, contact, msgId, content);
		}
		
		public StandaloneMessage(String conversationId, boolean isGroup, String contact, String msgId, MmContent content) {
			this.contact = contact;
			this.conversationId = conversationId;
			this.isGroup = isGroup;
			this.msgId = msgId;
			this.content = content;
		}
	}
	
	/**
	 * The logger
	 */
	protected Logger logger = Logger.getLogger(getClass().getName());
	
	/**
	 * Constructor
	 * @param imService InstantMessagingService
	 */
	public StandalonePagerModeManager(InstantMessagingService imService) {
		// The second argument is the settings flag for standalone messaging support.
		super(imService, RcsSettings.getInstance().isStandaloneMessagingSupported());
	}

	/**
	 * Exceeds pager mode message limit ?
	 * 
	 * @param content Content
	 * @return Boolean
	 */
	private boolean exceedsPagerModeMessageLimit(MmContent content) {
		// Either measure can exceed the limit: size 1000 with 1400 bytes of data still returns
		// true. When the data is null, only the declared size is checked.
		if ((content.getSize() > StandaloneMessageUtils.MAX_PAGER_MODE_SIZE) 
				|| ((content.getData() != null) && (content.getData().length > StandaloneMessageUtils.MAX_PAGER_MODE_SIZE))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * All three conditions must hold: the pager-mode feature tag, a non-null body, and a content
	 * type containing message/cpim.
	 */
	public static boolean isStandalonePagerModeService(SipRequest request){
		return SipUtils.isFeatureTagPresent(request, "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.msg") 
		&& (request.getContent() != null)
		&& MimeManager.contains(request.getContentType(), "message/cpim");
	}
	
	/**
	 * Send a standalone message 
	 * 
	 * @param contact Contact Id
	 * @param msgId Message id 
	 * @param content Content
	 * @return Boolean status
	 */
	public boolean sendStandaloneMessage(String contact, String msgId, MmContent content) {
		// Oversized content returns false at once and nothing is queued.
		if (exceedsPagerModeMessageLimit(content)) {
			return false;
		}
		StandaloneMessage message = new StandaloneMessage(contact, msgId, content);
		// Sending happens later on the run loop, so true means queued, not delivered.
		buffer.addObject(message);
		return true;
	}

	private void sendSipMessage(StandaloneMessage message) {
		try {
			String encoding = message.content.getEncoding();
			logger.debug("Send pager mode standalone message: \n\t" + encoding);
			// Created before the first send so the same agent can read the 407 challenge and sign
			// the retry.
			SessionAuthenticationAgent authenticationAgent = new SessionAuthenticationAgent(getImsModule());
			// Uses a fresh call id and the service route path, with the contact's SIP URI in two
			// positions and the user's public URI in one.
			SipDialogPath dialogPath = SipDialogPath.createOriginatingDialogPath(
					getImsModule().getSipManager().getSipStack(),
					getImsModule().getSipManager().getSipStack().generateCallId(),
					SipUtils.formatNumberToSipUri(message.contact),
					ImsModule.IMS_USER_PROFILE.getPublicUri(),
					SipUtils.formatNumberToSipUri(message.contact),
					getImsModule().getSipManager().getSipStack().getServiceRoutePath());
			
			logger.info("Send first MESSAGE");
			// Group messages get a null recipient. The data is decoded with the platform default
			// charset, and the result is re-encoded as UTF-8 below.
			String cpim = CpimUtils.buildCpimMessage(
					ImsModule.IMS_USER_PROFILE.getPublicAddress(),
					message.isGroup ? null : SipUtils.formatNumberToSipUri(message.contact),
					new String(message.content.getData()),
					encoding);
			SipRequest request = SipMessageFactory.createMessage(dialogPath, 
					"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.msg",
					"message/cpim", cpim.getBytes(StringUtils.UTF8),
					message.conversationId, 
					message.conversationId);
			SipUtils.setPPreferredService(request, StandaloneMessageUtils.getPreferredServiceForPagerMode(message.isGroup));
			SipTransactionContext ctx = getImsModule().getSipManager().sendSipMessageAndWait(request);
			// A 407 gets exactly one authenticated retry.
			if (ctx.getStatusCode() == 407) {
				logger.info("407 response received");
				authenticationAgent.readProxyAuthenticateHeader(ctx.getSipResponse());
				// The retry needs a higher CSeq than the challenged request.
				dialogPath.incrementCseq();
				logger.info("Send second MESSAGE");
				// A new request is built so it carries the incremented CSeq, and the preferred
				// service and proxy authorization are then set on it.
				request = SipMessageFactory.createMessage(dialogPath, 
						"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.msg","message/cpim", 
						cpim.getBytes(StringUtils.UTF8),
						message.conversationId,  
						message.conversationId);
				SipUtils.setPPreferredService(request, StandaloneMessageUtils.getPreferredServiceForPagerMode(message.isGroup));
				authenticationAgent.setProxyAuthorizationHeader(request);
				ctx = getImsModule().getSipManager().sendSipMessageAndWait(request);
				
				// Only 200 or 202 counts as delivered. Any other code, including a second 407,
				// reports failed.
				if (ctx.getStatusCode() == 200 || ctx.getStatusCode() == 202) {
					logger.info("20x OK response received");
					getImsModule().getCore().getListener().handleMessageDeliveryStatus(message.contact, message.msgId, "delivered");	
				} else {
					logger.info("Sent pager mode standalone message has failed: " + ctx.getStatusCode() + " response received");
					getImsModule().getCore().getListener().handleMessageDeliveryStatus(message.contact, message.msgId, "failed");	
				}
				// Skips the first-attempt status check below.
				return;
			}			
			if (ctx.getStatusCode() == 200 || ctx.getStatusCode() == 202) {
				logger.info("20x OK response received");
				getImsModule().getCore().getListener().handleMessageDeliveryStatus(message.contact, message.msgId, "delivered");	
			} else {
				logger.info("Sent pager mode standalone message has failed: " + ctx.getStatusCode() + " response received");
				getImsModule().getCore().getListener().handleMessageDeliveryStatus(message.contact, message.msgId, "failed");	
			}
		} catch (Exception e) {
			// Any exception, such as null content data reaching new String, still reports failed
			// to the listener.
			logger.error("Sent pager mode standalone message has failed", e);
			getImsModule().getCore().getListener().handleMessageDeliveryStatus(message.contact, message.msgId, "failed");	
		}
	}

	/**
	 * Main processing method
	 */
	public final void run() {
		logger.info("Start background processing");
		while (true) {
			StandaloneMessage message = (StandaloneMessage) buffer.getObject();
			// A null from the buffer is the only way the loop ends.
			if (message == null) {
				break;
			}
			// Keeps the loop alive if something escapes sendSipMessage, such as the listener call
			// inside its own catch throwing.
			try {
				sendSipMessage(message);
			} catch (Exception e) {
				logger.error("Unexpected exception", e);
			}
		}
		logger.info("End of background processing");
	}
}
