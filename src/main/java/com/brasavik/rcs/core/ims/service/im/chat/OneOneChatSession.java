package com.brasavik.rcs.core.ims.service.im.chat;

import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.im.InstantMessagingService;
import com.brasavik.rcs.core.ims.service.im.chat.revoke.MessageDeliveryMonitor;
import com.brasavik.rcs.provider.messaging.MessageInfo;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.settings.RcsSettings;

import java.util.List;

/**
 * One-to-one chat session. When message revocation is on, each text message sent is watched
 * until it is delivered, and revoked if it isn't in time.
 */
public abstract class OneOneChatSession extends ChatSession {

	/**
	 * Watches the messages sent, or null when revocation is off
	 */
	private final MessageDeliveryMonitor deliveryMonitor;

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param contact Remote contact
	 */
	public OneOneChatSession(ImsService parent, String contact) {
		super(parent, contact);
		int revokeTimer = RcsSettings.getInstance().getChatRevokeTimer();
		deliveryMonitor = revokeTimer > 0 ? new MessageDeliveryMonitor(this, revokeTimer * 1000L) : null;
		participants.addParticipant(contact);
	}

	@Override
	public boolean isGroupChat() {
		return false;
	}

	/**
	 * The remote is the only participant
	 */
	@Override
	public ListOfParticipant getConnectedParticipants() {
		return getParticipants();
	}

	/**
	 * Adding participants turns the chat into a group chat with the remote and them
	 */
	@Override
	public void addParticipants(List<String> participants) {
		((InstantMessagingService) getImsService()).extendOneOneChatSession(this, participants);
	}

	/**
	 * Is a message of this chat being watched for revocation
	 */
	public boolean isRevocationMonitored() {
		return deliveryMonitor != null && deliveryMonitor.isRunning();
	}

	/**
	 * A sent text message starts being watched
	 */
	@Override
	public void msrpDataTransfered(String msgId) {
		super.msrpDataTransfered(msgId);
		if (deliveryMonitor != null) {
			MessageInfo info = RichMessaging.getInstance().getMessageInfo(msgId);
			if (info != null && ChatUtils.isChatMessage(info.getMimeType())) {
				deliveryMonitor.startMonitorTask(msgId);
			}
		}
	}

	@Override
	public void closeMediaSession() {
		if (deliveryMonitor != null) {
			deliveryMonitor.stopMonitor();
		}
		super.closeMediaSession();
	}
}
