/*
 * Immutable holder for one incoming HTTP download: the received file info document plus the
 * session, chat, message, contact, IMDN route and remote instance that the transfer belongs to.
 * The constructor sets each field once and checks none of them, so any reference may be null and
 * callers must handle that.
 */
package com.brasavik.rcs.provider.fthttp;

import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpInfoDocument;

/**
 * Holder for one stored download record: the file info received and where the transfer belongs
 */
public class FtHttpDownload {

	private final FileTransferHttpInfoDocument mInfo;

	private final String mFtSessionId;

	private final String mChatId;

	private final String mMsgId;

	private final String mContact;

	private final String mImdnRecordRoute;

	private final String mRemoteInstanceId;

	private final boolean mIsGroupTransfer;

	/**
	 * The arguments are stored in the order given; ftSessionId becomes what getSessionId returns
	 * and msgId what getMsgId returns.
	 */
	public FtHttpDownload(FileTransferHttpInfoDocument info, String ftSessionId, String chatId,
			String msgId, String contact, String imdnRecordRoute, String remoteInstanceId,
			boolean isGroupTransfer) {
		mInfo = info;
		mFtSessionId = ftSessionId;
		mChatId = chatId;
		mMsgId = msgId;
		mContact = contact;
		mImdnRecordRoute = imdnRecordRoute;
		mRemoteInstanceId = remoteInstanceId;
		mIsGroupTransfer = isGroupTransfer;
	}

	public FileTransferHttpInfoDocument getInfo() {
		return mInfo;
	}

	public String getSessionId() {
		return mFtSessionId;
	}

	public String getChatId() {
		return mChatId;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public String getContact() {
		return mContact;
	}

	public String getImdnRecordRoute() {
		return mImdnRecordRoute;
	}

	public String getRemoteInstanceId() {
		return mRemoteInstanceId;
	}

	public boolean isGroupTransfer() {
		return mIsGroupTransfer;
	}
}
