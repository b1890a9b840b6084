package com.brasavik.rcs.core.ims.service.im.chat.standfw;

import com.brasavik.rcs.core.ims.protocol.cpim.CpimMessage;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimParser;
import com.brasavik.rcs.core.ims.protocol.imdn.ImdnDocument;
import com.brasavik.rcs.core.ims.protocol.imdn.ImdnUtils;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;
import com.brasavik.rcs.core.ims.service.im.chat.TerminatingOne2OneChatSession;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.messaging.MessageInfo;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * Terminating chat session in Store & Forward mode
 * 
 */
public class TerminatingStoreAndForwardNotifSession extends TerminatingOne2OneChatSession {
	/**
	 * The logger
	 */
	private Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Constructor
	 * 
	 * @param parent IMS service
	 * @param invite Initial INVITE request
	 */
	public TerminatingStoreAndForwardNotifSession(ImsService parent, SipRequest invite) {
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
	 * Receive message delivery status
	 * 
	 * @param remote Remote contact
	 * @param content Content part (XML message)
	 */
	public void receiveMessageDeliveryStatus(String remote, String content) {
		// Any parse or dispatch failure is caught and logged here, so a bad report never reaches
		// the MSRP caller.
		try {
			ImdnDocument imdn = ImdnUtils.parseDeliveryReport(content);
			if ((imdn != null) && (imdn.getMsgId() != null) && (imdn.getStatus() != null)) {
				// Check if the message ID correspond to a message already received
				MessageInfo messageInfo = RichMessaging.getInstance().getMessageInfo(imdn.getMsgId());
				// Reports whose message ID is not in the message store are dropped without
				// logging.
				if (messageInfo == null) {
					return;
				}
				
				// Dispatch the delivery status according to the message type
				switch (messageInfo.getType()) {
					case EventLogData.TYPE_OUTGOING_CHAT_MESSAGE:
					case EventLogData.TYPE_OUTGOING_GEOLOC:
					case EventLogData.TYPE_OUTGOING_BROADCAST_PART:
						getImsService().getImsModule().getCore().getListener().handleMessageDeliveryStatus(remote, imdn.getMsgId(), imdn.getStatus());
						break;
						
					case EventLogData.TYPE_OUTGOING_GROUP_CHAT_MESSAGE:
					case EventLogData.TYPE_OUTGOING_GROUP_GEOLOC:
						// For types 4 and 15 the status is forwarded only when the Albatros
						// release setting is off; otherwise it is silently dropped.
						if (!RcsSettings.getInstance().isAlbatrosRelease()) {
							getImsService().getImsModule().getCore().getListener()
									.handleMessageDeliveryStatus(remote, imdn.getMsgId(), imdn.getStatus());
						}
						break;
						
					case EventLogData.TYPE_OUTGOING_FILE_TRANSFER:
					case EventLogData.TYPE_OUTGOING_STICKER_TRANSFER:
					case EventLogData.TYPE_OUTGOING_VCARD_TRANSFER:
						// The argument order differs from handleMessageDeliveryStatus: message ID
						// and status come before the remote contact.
						getImsService().getImsModule().getCore().getListener().handleFileDeliveryStatus(imdn.getMsgId(), imdn.getStatus(), remote);
						break;
						
					// Any other message type gets no delivery status.
					default:
				}
			}
		} catch (Exception e) {
			if (logger.isActivated()) {
				logger.error("Can't parse IMDN document", e);
			}
		}
	}

	/**
	 * Data transfered
	 * 
	 * @param msgId Message ID
	 */
	@Override
	public void msrpDataTransfered(String msgId) {
		// Nothing to do
	}

	/**
	 * A new chunk of data is received in reception
	 * 
	 * @param from Sender of Id
	 * @param data Received data chunk
	 * @param mimeType MIME type
	 */
	@Override
	public void msrpDataReceived(String from, byte[] data, String mimeType) {
		if (logger.isActivated()) {
			logger.info("Data received (type " + mimeType + ")");
		}
		
		// Notify activity manager
		getActivityManager().updateActivity();

		// Check received data
		if ((data == null) || (data.length == 0)) {
			if (logger.isActivated()) {
				logger.debug("By-pass received empty data");
			}
			return;
		}
		
		// Parse message
		if (ChatUtils.isMessageCpimType(mimeType)) {
			try {
				// Parse CPIM message
				CpimParser cpimParser = new CpimParser(data);
				CpimMessage cpimMsg = cpimParser.getCpimMessage();
				
				// Check if it's a CPIM message
				if (cpimMsg != null) {
					// Check content type
					String contentType = cpimMsg.getContentType();
					
					// Get From header
					String from2 = cpimMsg.getHeader("From");

					// Use the remote contact if the CPIM "From" is anonymous
					if (from2.contains("anonymous@anonymous.invalid")) {
						from2 = getRemoteContact();
					}
					
					// Only delivery notifications are processed
					if (ChatUtils.isMessageImdnType(contentType)) {
						// Message delivery status
						receiveMessageDeliveryStatus(from2, cpimMsg.getMessageContent());
					}
				}
			} catch (Exception e) {
				// Unknown message
				if (logger.isActivated()) {
					logger.error("Can't parse the CPIM message", e);
				}
			}
		} else {
			if (logger.isActivated()) {
				logger.debug("Not supported content " + mimeType + " in chat session");
			}
		}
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
		return false;
	}
	
	/**
	 * Returns receive only flag
	 * 
	 * @return Boolean
	 */
	public String getDirection(){
		// This session only receives, which matches a notification-only store and forward session.
		return "recvonly";
	}
}
