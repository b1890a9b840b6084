/*
 * Handles the receiving side of an HTTP file transfer in a group chat by reusing the terminating
 * session logic and marking it as a group session. One constructor takes the participants directly
 * for a new incoming transfer. The other rebuilds the session from a stored download record and
 * loads the participants from the stored group chat info.
 */
package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.im.chat.ChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.ListOfParticipant;
import com.brasavik.rcs.provider.fthttp.FtHttpDownload;
import com.brasavik.rcs.provider.messaging.GroupChatInfo;
import com.brasavik.rcs.provider.messaging.RichMessaging;

import java.util.Date;

public class TerminatingHttpGroupFileSharingSession extends TerminatingHttpFileSharingSession {

	/**
	 * Constructor
	 * 
	 * @param imsService
	 * @param chatSession
	 * @param ftinfo
	 * @param fileTransferId
	 * @param chatId
	 * @param conversationId
	 * @param participants
	 * @param date
	 */
	public TerminatingHttpGroupFileSharingSession(ImsService imsService, ChatSession chatSession, FileTransferHttpInfoDocument ftinfo,
			String fileTransferId, String chatId, String conversationId, ListOfParticipant participants, Date date) {
		super(imsService, chatSession, ftinfo, fileTransferId, chatId, conversationId, date);
		// This is set only after super returns, so the superclass constructor still sees isGroup
		// with its earlier value.
		isGroup = true;
		this.participants = participants;
	}

	public TerminatingHttpGroupFileSharingSession(ImsService imsService, FtHttpDownload resumeFT) {
		super(imsService, resumeFT);
		this.isGroup = true;
		// Stays an empty list when no group chat info is found for the contribution ID.
		this.participants = new ListOfParticipant();

		GroupChatInfo groupChat = RichMessaging.getInstance().getGroupChatInfo(getContributionID());
		if (groupChat != null) {
			participants = new ListOfParticipant(groupChat.getParticipants());
		}
	}
}
