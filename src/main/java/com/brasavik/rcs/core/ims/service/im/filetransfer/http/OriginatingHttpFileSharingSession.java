package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.im.InstantMessagingService;
import com.brasavik.rcs.core.ims.service.im.filetransfer.FileSharingError;
import com.brasavik.rcs.provider.fthttp.FtHttpResume;
import com.brasavik.rcs.provider.fthttp.FtHttpResumeUpload;
import com.brasavik.rcs.provider.fthttp.FtHttpTransferHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sends a file to a contact: the file goes up to the content server, then the file transfer
 * info the server answers goes to the contact in a chat.
 */
public class OriginatingHttpFileSharingSession extends HttpFileTransferSession implements HttpUploadTransferEventListener {

	/**
	 * Upload of the file
	 */
	protected HttpUploadManager uploadManager;

	/**
	 * Constructor
	 *
	 * @param fileTransferId ID of the message that stands for the transfer
	 * @param parent IMS service
	 * @param content File
	 * @param contact Remote contact
	 * @param thumbnail Thumbnail, or null
	 * @param chatSessionId ID of the chat session, or null
	 * @param chatContributionId Contribution ID of the chat, or null
	 */
	public OriginatingHttpFileSharingSession(String fileTransferId, ImsService parent, MmContent content, String contact,
			byte[] thumbnail, String chatSessionId, String chatContributionId) {
		super(parent, content, contact, thumbnail, chatSessionId, chatContributionId, fileTransferId);
		uploadManager = new HttpUploadManager(content, thumbnail, this);
	}

	public HttpUploadManager getUploadManager() {
		return uploadManager;
	}

	@Override
	protected HttpTransferManager getTransferManager() {
		return uploadManager;
	}

	@Override
	public int getSessionDirection() {
		return 0;
	}

	@Override
	public void run() {
		try {
			logger.info("Initiate a new HTTP file transfer session {%s} as originating", this);
			handleSessionStarted();
			sendResultToContact(resumeFT != null ? uploadManager.resumeUpload() : uploadManager.uploadFile());
		} catch (Exception e) {
			logger.error("Transfer has failed", e);
			handleError(new FileSharingError(FileSharingError.MEDIA_UPLOAD_FAILED, e.getMessage()));
		}
	}

	/**
	 * The server accepted the upload: it is recorded, so a failed transfer can be retried
	 */
	@Override
	public void uploadStarted() {
		FtHttpTransferHelper.insertUploadInfo(getSessionID(), getFileTransferId(), getRemoteContact(), getContent(),
				getThumbnail() != null);
	}

	/**
	 * Sends the info of the uploaded file to the contact, or reports the failure
	 *
	 * @param result File transfer info answered by the server, or null
	 */
	protected void sendResultToContact(byte[] result) {
		if (result == null) {
			if (uploadManager.isCancelled() || uploadManager.isPaused()) {
				return;
			}
			handleError(new FileSharingError(FileSharingError.MEDIA_UPLOAD_FAILED));
			return;
		}
		FileTransferHttpInfoDocument info = FileTransferHttpInfoParser.parse(result);
		if (!FileTransferHttpInfoDocument.isValid(info)) {
			handleError(new FileSharingError(FileSharingError.MEDIA_UPLOAD_FAILED, "Invalid file transfer info"));
			return;
		}
		// The server knows no subtype: a sticker is told as one
		info.setSubtype(getContent().getSubType());
		getImsService().getImsModule().getCore().getListener().handleOutgoingFileTransferUrlUpdated(this);
		if (!((InstantMessagingService) getImsService()).sendFileTransferInfo(this, info.toString())) {
			handleError(new FileSharingError(FileSharingError.MEDIA_TRANSFER_FAILED, "No chat for the file info"));
			return;
		}
		FtHttpTransferHelper.deleteUploadInfo(getSessionID());
		getImsService().removeSession(this);
		handleFileTransfered();
	}

	/**
	 * The transaction ID and challenge of the server are kept to resume the upload
	 */
	@Override
	protected FtHttpResume createResumeInfo() {
		if (uploadManager.getTid() == null) {
			return null;
		}
		return new FtHttpResumeUpload(getContent(), getFileTransferId(), uploadManager.getTid(),
				uploadManager.getAuthenticateHeader(), getThumbnail(), SipUtils.extractNumberFromUri(getRemoteContact()),
				getRemoteDisplayName(), getChatId(), getSessionID(), getChatSessionID(),
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()), isGroupChat());
	}
}
