package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.im.chat.ListOfParticipant;

/**
 * Sends a file to a group chat: the file info goes to the group session of the chat.
 */
public class OriginatingHttpGroupFileSharingSession extends OriginatingHttpFileSharingSession {

	/**
	 * Constructor
	 *
	 * @param fileTransferId ID of the message that stands for the transfer
	 * @param parent IMS service
	 * @param content File
	 * @param conferenceId Chat ID of the group
	 * @param participants Participants, or null
	 * @param thumbnail Thumbnail, or null
	 * @param chatSessionId ID of the group chat session, or null
	 * @param chatContributionId Contribution ID of the group chat
	 */
	public OriginatingHttpGroupFileSharingSession(String fileTransferId, ImsService parent, MmContent content,
			String conferenceId, ListOfParticipant participants, byte[] thumbnail, String chatSessionId,
			String chatContributionId) {
		super(fileTransferId, parent, content, conferenceId, thumbnail, chatSessionId, chatContributionId);
		isGroup = true;
		if (participants != null) {
			this.participants = participants;
		}
	}
}
