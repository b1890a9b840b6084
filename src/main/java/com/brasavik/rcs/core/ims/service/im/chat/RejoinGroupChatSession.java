package com.brasavik.rcs.core.ims.service.im.chat;

import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.provider.messaging.GroupChatInfo;

/**
 * Joins again a group chat that still runs: the INVITE goes straight to the conference focus
 * of the group, with its contribution and conversation IDs and no participant list.
 */
public class RejoinGroupChatSession extends OriginatingGroupChatSession {

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param rejoinId Focus URI of the group
	 * @param groupChatInfo Stored group chat
	 */
	public RejoinGroupChatSession(ImsService parent, String rejoinId, GroupChatInfo groupChatInfo) {
		super(parent, rejoinId, new ListOfParticipant(groupChatInfo.getParticipants()));
		setSubject(groupChatInfo.getSubject());
		createOriginatingDialogPath();
		setContributionAndChatID(groupChatInfo.getContributionId(), groupChatInfo.getConversationId());
	}

	@Override
	public void run() {
		initiateSession(false);
	}
}
