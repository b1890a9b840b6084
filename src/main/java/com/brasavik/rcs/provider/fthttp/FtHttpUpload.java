/*
 * Carries the reloaded state of an outgoing HTTP file transfer: session, chat and message IDs,
 * contact, file details, a group flag and a thumbnail flag. Every field is fixed by the
 * constructor except the thumbnail bytes, which only setFileThumbnail fills.
 */
package com.brasavik.rcs.provider.fthttp;

public class FtHttpUpload {

	private String mFtSessionId;

	/**
	 * FtHttpTransferHelper passes the contact here for a one-to-one transfer and the group chat ID
	 * for a group transfer.
	 */
	private String mChatId;

	private String mMsgId;

	private String mContact;

	private String mFileName;

	private String mFileType;

	private String mFileUrl;

	private long mFileSize;

	/**
	 * Says whether the upload has a thumbnail; this is kept apart from the thumbnail bytes below.
	 */
	private boolean mThumbnail;

	/**
	 * Neither constructor sets this, so it stays null until setFileThumbnail is called.
	 */
	private byte[] mFileThumbnail;

	private boolean mIsGroupTransfer;

	private String mSubtype;

	private String mFileDisposition;

	public FtHttpUpload(String ftSessionId, String chatId, String msgId,
			String contact, String fileName, String fileType,
			String fileUrl, long fileSize, boolean thumbnail, boolean isGroupTransfer, String subtype) {
		// Leaves the file disposition null.
		this(ftSessionId, chatId, msgId, contact, fileName, fileType, fileUrl, fileSize, thumbnail,
				isGroupTransfer, subtype, null);
	}

	public FtHttpUpload(String ftSessionId, String chatId, String msgId,
			String contact, String fileName, String fileType,
			String fileUrl, long fileSize, boolean thumbnail, boolean isGroupTransfer,
			String subtype, String fileDisposition) {
		mFtSessionId = ftSessionId;
		mChatId = chatId;
		mMsgId = msgId;
		mContact = contact;
		mFileName = fileName;
		mFileType = fileType;
		mFileUrl = fileUrl;
		mFileSize = fileSize;
		mThumbnail = thumbnail;
		mIsGroupTransfer = isGroupTransfer;
		mSubtype = subtype;
		mFileDisposition = fileDisposition;
	}

	public String getChatId() {
		return this.mChatId;
	}

	public String getContact() {
		return this.mContact;
	}

	public String getFileDisposition() {
		return mFileDisposition;
	}

	public String getFileName() {
		return this.mFileName;
	}

	public long getFileSize() {
		return this.mFileSize;
	}

	public byte[] getFileThumbnail() {
		return this.mFileThumbnail;
	}

	public String getFileType() {
		return this.mFileType;
	}

	public String getFileUrl() {
		return this.mFileUrl;
	}

	public String getMsgId() {
		return this.mMsgId;
	}

	public String getSessionId() {
		return this.mFtSessionId;
	}

	public String getSubtype() {
		return this.mSubtype;
	}

	public boolean isGroupTransfer() {
		return this.mIsGroupTransfer;
	}

	public boolean isThumbnail() {
		return this.mThumbnail;
	}

	public void setFileThumbnail(byte[] fileThumbnail) {
		this.mFileThumbnail = fileThumbnail;
	}
}
