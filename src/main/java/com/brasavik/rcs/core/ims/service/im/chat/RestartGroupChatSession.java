package com.brasavik.rcs.core.ims.service.im.chat;

import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.provider.messaging.GroupChatInfo;

/**
 * Starts again a group chat whose conference has ended: the conference factory creates a new
 * conference with the same contribution ID and invites the stored participants again.
 */
public class RestartGroupChatSession extends OriginatingGroupChatSession {

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param conferenceId Conference factory URI
	 * @param groupChatInfo Stored group chat
	 */
	public RestartGroupChatSession(ImsService parent, String conferenceId, GroupChatInfo groupChatInfo) {
		super(parent, conferenceId, new ListOfParticipant(groupChatInfo.getParticipants()));
		setSubject(groupChatInfo.getSubject());
		createOriginatingDialogPath();
		setContributionAndChatID(groupChatInfo.getContributionId(), groupChatInfo.getConversationId());
	}

	@Override
	public void run() {
		initiateSession(true);
	}
}
