package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.protocol.sip.SipException;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.im.filetransfer.FileSharingSession;
import com.brasavik.rcs.provider.fthttp.FtHttpResume;
import com.brasavik.rcs.provider.fthttp.FtHttpResumeDaoImpl;

/**
 * A file transfer through the content server: no SIP dialog of its own, the file goes up or
 * down over HTTP and its info travels in a chat. A paused transfer is kept in the resume store.
 */
public abstract class HttpFileTransferSession extends FileSharingSession implements HttpTransferEventListener {

	/**
	 * ID of the chat session the transfer belongs to, or null
	 */
	private final String chatSessionId;

	/**
	 * Stored record of a transfer being resumed, or of a paused one
	 */
	protected FtHttpResume resumeFT = null;

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param content File
	 * @param contact Remote contact, or the chat ID of a group
	 * @param thumbnail Thumbnail, or null
	 * @param chatSessionId ID of the chat session, or null
	 * @param chatContributionId Contribution ID of the chat
	 * @param fileTransferId ID of the message that stands for the transfer
	 */
	public HttpFileTransferSession(ImsService parent, MmContent content, String contact, byte[] thumbnail,
			String chatSessionId, String chatContributionId, String fileTransferId) {
		super(parent, content, contact, thumbnail, fileTransferId);
		this.chatSessionId = chatSessionId;
		if (chatContributionId != null) {
			setContributionAndChatID(chatContributionId);
		}
	}

	public String getChatSessionID() {
		return chatSessionId;
	}

	/**
	 * Makes the session continue a stored transfer
	 */
	public void setResumeInfo(FtHttpResume resume) {
		this.resumeFT = resume;
	}

	/**
	 * Transfer running for the session
	 */
	protected abstract HttpTransferManager getTransferManager();

	/**
	 * A HTTP transfer has no INVITE
	 */
	@Override
	public SipRequest createInvite() throws SipException {
		throw new SipException("No INVITE for a transfer through the content server");
	}

	@Override
	public void prepareMediaSession() throws Exception {
		// The transfer has no media session: the file goes over HTTP in run()
	}

	@Override
	public void startMediaSession() throws Exception {
		// The transfer has no media session: the file goes over HTTP in run()
	}

	/**
	 * Stops the transfer
	 */
	@Override
	public void closeMediaSession() {
		HttpTransferManager manager = getTransferManager();
		if (manager != null) {
			manager.interrupt();
		}
	}

	/**
	 * Tells the listeners the transfer has started
	 */
	public void handleSessionStarted() {
		for (int i = 0; i < getListeners().size(); i++) {
			getListeners().get(i).handleSessionStarted();
		}
	}

	/**
	 * Ends the transfer here: there is no dialog to end on the network
	 */
	@Override
	public void abortSession(int reason) {
		if (logger.isActivated()) {
			logger.info("Abort the HTTP transfer " + getFileTransferId() + " (" + reason + ")");
		}
		interruptSession();
		closeMediaSession();
		if (resumeFT != null) {
			FtHttpResumeDaoImpl.getInstance().delete(resumeFT);
			resumeFT = null;
		}
		getImsService().removeSession(this);
		handleSessionAborted(reason);
	}

	/**
	 * Pauses the transfer, which is kept in the resume store
	 */
	public void pauseFileTransfer() {
		HttpTransferManager manager = getTransferManager();
		if (manager != null) {
			manager.pauseTransfer();
		}
	}

	@Override
	public void httpTransferStarted() {
		if (logger.isActivated()) {
			logger.debug("HTTP transfer " + getFileTransferId() + " started");
		}
	}

	/**
	 * The transfer stopped on a pause: it is stored so it can be resumed later
	 */
	@Override
	public void httpTransferPaused() {
		if (resumeFT == null) {
			resumeFT = createResumeInfo();
			if (resumeFT != null) {
				FtHttpResumeDaoImpl.getInstance().insert(resumeFT);
			}
		}
		for (int i = 0; i < getListeners().size(); i++) {
			getListeners().get(i).handleFileTransferPaused();
		}
	}

	@Override
	public void httpTransferResumed() {
		for (int i = 0; i < getListeners().size(); i++) {
			getListeners().get(i).handleFileTransferResumed();
		}
	}

	@Override
	public void httpTransferProgress(long currentSize, long totalSize) {
		handleTransferProgress(currentSize, totalSize);
	}

	/**
	 * Record kept in the resume store while the transfer is paused
	 */
	protected abstract FtHttpResume createResumeInfo();

	/**
	 * The transfer is over: its resume record goes and the listeners are told
	 */
	@Override
	public void handleFileTransfered() {
		if (resumeFT != null) {
			FtHttpResumeDaoImpl.getInstance().delete(resumeFT);
			resumeFT = null;
		}
		super.handleFileTransfered();
	}
}
