package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

import com.brasavik.rcs.core.content.ContentManager;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.imdn.ImdnDocument;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.im.InstantMessagingService;
import com.brasavik.rcs.core.ims.service.im.chat.ChatSession;
import com.brasavik.rcs.core.ims.service.im.filetransfer.FileSharingError;
import com.brasavik.rcs.provider.fthttp.FtHttpDownload;
import com.brasavik.rcs.provider.fthttp.FtHttpResume;
import com.brasavik.rcs.provider.fthttp.FtHttpResumeDownload;
import com.brasavik.rcs.provider.fthttp.FtHttpTransferHelper;
import com.brasavik.rcs.provider.messaging.RichMessaging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receives a file whose info came in a chat: the file is downloaded from the content server
 * once the transfer is accepted.
 */
public class TerminatingHttpFileSharingSession extends HttpFileTransferSession {

	/**
	 * Info of the file on the content server
	 */
	private final FileTransferHttpInfoDocument fileTransferInfo;

	/**
	 * Download of the file
	 */
	private final HttpDownloadManager downloadManager;

	/**
	 * Instance ID of the sender's device, for the delivery reports
	 */
	private final String remoteInstanceId;

	/**
	 * Constructor
	 *
	 * @param imsService IMS service
	 * @param chatSession Chat the info came in
	 * @param ftinfo File info
	 * @param fileTransferId ID of the message that carried the info
	 * @param remote Sender
	 * @param chatContributionId Contribution ID of the chat
	 * @param date Date the sender sent the file, or null
	 */
	public TerminatingHttpFileSharingSession(ImsService imsService, ChatSession chatSession, FileTransferHttpInfoDocument ftinfo,
			String fileTransferId, String remote, String chatContributionId, Date date) {
		super(imsService, createContent(ftinfo), remote, null, chatSession.getSessionID(), chatContributionId, fileTransferId);
		this.fileTransferInfo = ftinfo;
		this.remoteInstanceId = chatSession.getDialogPath() != null
				? SipUtils.getRemoteInstanceID(chatSession.getDialogPath().getInvite()) : null;
		setServerDate(date);
		downloadManager = new HttpDownloadManager(getContent(), this);
	}

	/**
	 * Constructor of a transfer stored for a later download
	 *
	 * @param imsService IMS service
	 * @param resumeFT Stored download info
	 */
	public TerminatingHttpFileSharingSession(ImsService imsService, FtHttpDownload resumeFT) {
		super(imsService, createContent(resumeFT.getInfo()), resumeFT.getContact(), null, resumeFT.getSessionId(),
				resumeFT.getChatId(), resumeFT.getMsgId());
		this.fileTransferInfo = resumeFT.getInfo();
		this.remoteInstanceId = resumeFT.getRemoteInstanceId();
		this.isGroup = resumeFT.isGroupTransfer();
		setSessionID(resumeFT.getSessionId());
		downloadManager = new HttpDownloadManager(getContent(), this);
	}

	private static MmContent createContent(FileTransferHttpInfoDocument info) {
		return ContentManager.createMmContent(info.getFileUrl(), info.getFilename(), info.getFileType(),
				info.getFileSubtype(), info.getFileSize());
	}

	/**
	 * The file info as received, an XML document
	 */
	public String getFileTransferInfo() {
		return fileTransferInfo.toString();
	}

	@Override
	protected HttpTransferManager getTransferManager() {
		return downloadManager;
	}

	@Override
	public int getSessionDirection() {
		return 1;
	}

	/**
	 * Fetches the thumbnail the info points at, if any, while it is still valid
	 */
	public void downloadThumbnail() {
		FileTransferHttpThumbnail thumb = fileTransferInfo.getFileThumbnail();
		if (thumb == null || thumb.getThumbnailUrl() == null
				|| (thumb.getThumbnailValidity() > 0 && thumb.getThumbnailValidity() < System.currentTimeMillis())) {
			return;
		}
		MmContent thumbContent = ContentManager.createMmContent(thumb.getThumbnailUrl(), "thumb_" + getFileTransferId(),
				thumb.getThumbnailType(), null, thumb.getThumbnailSize());
		File file;
		try {
			file = File.createTempFile("thumb", ".tmp");
		} catch (IOException e) {
			return;
		}
		HttpDownloadManager thumbDownload = new HttpDownloadManager(thumbContent, null, file.getPath());
		if (thumbDownload.downloadFile()) {
			try {
				setThumbnail(readFile(file));
			} catch (IOException e) {
				if (logger.isActivated()) {
					logger.warn("Can't read the thumbnail: " + e.getMessage());
				}
			}
		}
		file.delete();
	}

	private static byte[] readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Accepting the transfer starts the download
	 */
	@Override
	public void acceptSession() {
		if (!isAlive() && !isFileTransfered()) {
			startSession();
		}
	}

	/**
	 * Declining the transfer forgets it
	 */
	@Override
	public void rejectSession(int code) {
		if (logger.isActivated()) {
			logger.info("Transfer " + getFileTransferId() + " declined (" + code + ")");
		}
		interruptSession();
		FtHttpTransferHelper.deleteDownloadInfo(getSessionID());
		getImsService().removeSession(this);
		handleSessionAborted(TERMINATION_BY_USER);
	}

	/**
	 * Downloads the file; once on disk it is reported delivered and displayed
	 */
	@Override
	public void run() {
		try {
			logger.info("Initiate a new HTTP file transfer session {%s} as terminating", this);
			handleSessionStarted();
			boolean done = resumeFT != null ? downloadManager.resumeDownload() : downloadManager.downloadFile();
			if (done) {
				setContent(ContentManager.createMmContent(downloadManager.getLocalUrl(), fileTransferInfo.getFilename(),
						fileTransferInfo.getFileType(), fileTransferInfo.getFileSubtype(), fileTransferInfo.getFileSize()));
				RichMessaging.getInstance().markFileTransferAsReceived(getSessionID(), downloadManager.getLocalUrl());
				FtHttpTransferHelper.deleteDownloadInfo(getSessionID());
				getImsService().removeSession(this);
				((InstantMessagingService) getImsService()).getImdnManager().sendMessageDeliveryStatusImmediately(
						getConversationID(), getRemoteContact(), getFileTransferId(), ImdnDocument.DELIVERY_STATUS_DELIVERED,
						remoteInstanceId);
				handleFileTransfered();
			} else if (!downloadManager.isCancelled() && !downloadManager.isPaused()) {
				handleError(new FileSharingError(FileSharingError.MEDIA_DOWNLOAD_FAILED));
			}
		} catch (Exception e) {
			logger.error("Transfer has failed", e);
			handleError(new FileSharingError(FileSharingError.MEDIA_DOWNLOAD_FAILED, e.getMessage()));
		}
	}

	/**
	 * A paused download is kept with the URL of the file to fetch the rest later
	 */
	@Override
	protected FtHttpResume createResumeInfo() {
		return new FtHttpResumeDownload(this, getFileTransferId(),
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()), getThumbnail(), isGroupChat());
	}
}
