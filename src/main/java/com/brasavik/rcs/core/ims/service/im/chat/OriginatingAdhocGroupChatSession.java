package com.brasavik.rcs.core.ims.service.im.chat;

import com.brasavik.rcs.core.ims.service.ImsService;

import java.util.UUID;

/**
 * New group chat started here: the conference factory is asked to create the conference and
 * invite the participants listed in the INVITE.
 */
public class OriginatingAdhocGroupChatSession extends OriginatingGroupChatSession {

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param conferenceId Conference factory URI
	 * @param subject Subject, or null
	 * @param participants Participants to invite
	 */
	public OriginatingAdhocGroupChatSession(ImsService parent, String conferenceId, String subject,
			ListOfParticipant participants) {
		super(parent, conferenceId, participants);
		setSubject(subject);
		createOriginatingDialogPath();
		setContributionAndChatID(UUID.randomUUID().toString(), isCpmSession() ? UUID.randomUUID().toString() : null);
	}

	@Override
	public void run() {
		initiateSession(true);
	}
}
