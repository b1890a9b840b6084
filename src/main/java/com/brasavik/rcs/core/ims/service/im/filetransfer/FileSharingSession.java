package com.brasavik.rcs.core.ims.service.im.filetransfer;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.im.InstantMessagingSession;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.messaging.MessageInfo;
import com.brasavik.rcs.provider.messaging.RichMessaging;

import java.util.Date;

/**
 * A file transfer: the file, its thumbnail, the message that stands for it, and the call it is
 * shared in, if any.
 */
public abstract class FileSharingSession extends InstantMessagingSession<FileSharingSessionListener> {

	/**
	 * File transferred
	 */
	private MmContent content;

	/**
	 * JPEG thumbnail, or null
	 */
	private byte[] thumbnail;

	/**
	 * ID of the message that stands for the transfer
	 */
	private String fileTransferId;

	/**
	 * Date the remote sent the file, or null
	 */
	private Date serverDate;

	/**
	 * Call the file is shared in, or null
	 */
	private EnrichedCallLog.LogEntry call;

	/**
	 * Whether the transfer is a group transfer
	 */
	protected boolean isGroup = false;

	private volatile boolean fileTransfered = false;

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param content File
	 * @param contact Remote contact
	 * @param thumbnail Thumbnail, or null
	 * @param fileTransferId ID of the message that stands for the transfer
	 */
	public FileSharingSession(ImsService parent, MmContent content, String contact, byte[] thumbnail, String fileTransferId) {
		super(parent, contact);
		this.content = content;
		this.thumbnail = thumbnail;
		this.fileTransferId = fileTransferId;
	}

	public MmContent getContent() {
		return content;
	}

	protected void setContent(MmContent content) {
		this.content = content;
	}

	public byte[] getThumbnail() {
		return thumbnail;
	}

	protected void setThumbnail(byte[] thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getFileTransferId() {
		return fileTransferId;
	}

	public Date getServerDate() {
		return serverDate;
	}

	protected void setServerDate(Date serverDate) {
		this.serverDate = serverDate;
	}

	/**
	 * Ties the transfer to a call: once transferred, the file is listed among the call's shared
	 * contents
	 */
	public void setCall(EnrichedCallLog.LogEntry call) {
		this.call = call;
	}

	public EnrichedCallLog.LogEntry getCall() {
		return call;
	}

	@Override
	public boolean isGroupChat() {
		return isGroup;
	}

	/**
	 * The chat of a group transfer is named by its contribution ID
	 */
	@Override
	public String getChatId() {
		return isGroup ? getContributionID() : super.getChatId();
	}

	public boolean isFileTransfered() {
		return fileTransfered;
	}

	/**
	 * The file is transferred: it is listed in the call it was shared in and the listeners are
	 * told
	 */
	public void handleFileTransfered() {
		fileTransfered = true;
		if (call != null) {
			MessageInfo info = RichMessaging.getInstance().getMessageInfo(fileTransferId);
			if (info != null) {
				EnrichedCallLog.CallSharedContents.addNewShare(AndroidFactory.getApplicationContext(), call, info.getId(),
						content.getEncoding());
			}
		}
		for (int i = 0; i < getListeners().size(); i++) {
			getListeners().get(i).handleFileTransfered(content.getUrl());
		}
	}

	/**
	 * Progress of the transfer, handed to the listeners
	 */
	public void handleTransferProgress(long currentSize, long totalSize) {
		for (int i = 0; i < getListeners().size(); i++) {
			getListeners().get(i).handleTransferProgress(currentSize, totalSize);
		}
	}

	/**
	 * Closes the transfer, removes the session and tells the listeners, unless the session was
	 * interrupted
	 */
	@Override
	public void handleError(ImsServiceError error) {
		if (isSessionInterrupted()) {
			return;
		}
		if (logger.isActivated()) {
			logger.info("Transfer error: " + error.getErrorCode() + ", reason=" + error.getMessage());
		}
		closeMediaSession();
		getImsService().removeSession(this);
		FileSharingError sharingError = error instanceof FileSharingError ? (FileSharingError) error : new FileSharingError(error);
		for (int i = 0; i < getListeners().size(); i++) {
			getListeners().get(i).handleTransferError(sharingError);
		}
	}
}
