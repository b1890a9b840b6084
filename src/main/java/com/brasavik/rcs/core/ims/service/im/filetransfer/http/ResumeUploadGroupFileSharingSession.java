/*
 * Resumes an interrupted HTTP upload of a file to a group chat by rebuilding the session from a
 * stored resume record. The constructor restores the session ID, the tid and the authentication
 * header into the upload manager, and loads the participant list from the group chat info stored
 * for the contribution ID. run checks the chat status, notifies that the session started, resumes
 * the upload and sends its result; any exception becomes a FileSharingError.
 */
package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.im.chat.ListOfParticipant;
import com.brasavik.rcs.core.ims.service.im.filetransfer.FileSharingError;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.fthttp.FtHttpResumeUpload;
import com.brasavik.rcs.provider.messaging.GroupChatInfo;
import com.brasavik.rcs.provider.messaging.RichMessaging;

public class ResumeUploadGroupFileSharingSession extends OriginatingHttpGroupFileSharingSession {

	public ResumeUploadGroupFileSharingSession(ImsService imsService, MmContent content, FtHttpResumeUpload resumeFT) {
		super(resumeFT.getFileTransferId(), imsService, content, resumeFT.getChatId(), null, resumeFT.getThumbnail(), null, resumeFT.getChatId());

		setSessionID(resumeFT.getSessionId());
		// The tid and authentication header are copied from the stored record so the upload
		// manager carries on with the earlier upload's values.
		getUploadManager().setTid(resumeFT.getTid());
		getUploadManager().setAuthenticateHeader(resumeFT.getAuthHeader());

		this.resumeFT = resumeFT;

		// Starts empty, so participants is never null even when no group chat info is stored for
		// this contribution ID.
		participants = new ListOfParticipant();
		GroupChatInfo groupChat = RichMessaging.getInstance().getGroupChatInfo(getContributionID());
		if (groupChat != null) {
			participants = new ListOfParticipant(groupChat.getParticipants());
		}
	}

	@Override
	public void run() {
		try {
			if (logger.isActivated()) {
				logger.info("Resume a HTTP group file transfer session {%s} as originating", this);
			}
			final int conversationStatus = RichMessaging.getInstance().getGroupChatStatus(getContributionID());
			// A status of -1 and a chat ended by the user both abort before handleSessionStarted,
			// and the catch block reports the failure through handleError.
			if (conversationStatus == -1 || conversationStatus == EventLogData.STATUS_TERMINATED_BY_USER) {
				throw new Exception("Session initialization has failed. Invalid chat status (" + conversationStatus + ").");
			}

			// Notify upper layer
			handleSessionStarted();

			sendResultToContact(uploadManager.resumeUpload());
		} catch (Exception e) {
			if (logger.isActivated()) {
				logger.error("Transfer has failed", e);
			}
			// Unexpected error
			handleError(new FileSharingError(1, e.getMessage()));
		}
	}

	@Override
	public void uploadStarted() {
		// Nothing to do

	}
}
