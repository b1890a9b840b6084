package com.brasavik.rcs.core.ims.service.richcall.image;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.network.sip.FeatureTags;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpEventListener;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpManager;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.protocol.sip.SipException;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingSession;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.sharing.RichCall;

/**
 * Image sharing during a call: the image is sent as one MSRP message (RFC 5547 file transfer)
 * from the originating side to the terminating side.
 */
public abstract class ImageTransferSession extends ContentSharingSession<ImageTransferSessionListener> implements MsrpEventListener {

	/**
	 * Feature tags of an image share
	 */
	static final String[] FEATURE_TAGS = { FeatureTags.asIariRef(FeatureTags.IARI_IMAGE_SHARE) };

	private final MsrpManager msrpMgr;

	/**
	 * Thumbnail of the image, null when there is none
	 */
	private byte[] thumbnail;

	private volatile boolean imageTransfered = false;

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param content Image
	 * @param contact Remote contact
	 */
	public ImageTransferSession(ImsService parent, MmContent content, String contact) {
		super(parent, content, contact);
		msrpMgr = new MsrpManager(parent);
	}

	public MsrpManager getMsrpMgr() {
		return msrpMgr;
	}

	public byte[] getThumbnail() {
		return thumbnail;
	}

	protected void setThumbnail(byte[] thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * @return True once the whole image has been sent or received
	 */
	public boolean isImageTransfered() {
		return imageTransfered;
	}

	@Override
	public SipRequest createInvite() throws SipException {
		return SipMessageFactory.createInvite(getDialogPath(), FEATURE_TAGS, getDialogPath().getLocalContent(), null);
	}

	/**
	 * Builds the local SDP of the image transfer
	 *
	 * @param setup Local MSRP setup
	 * @param direction "sendonly" or "recvonly"
	 * @return SDP
	 */
	protected String buildSdp(MsrpConstants.Setup setup, String direction) {
		MmContent content = getContent();
		return SdpUtils.buildFileSDP(getDialogPath().getSipStack().getLocalIpAddress(), msrpMgr.getLocalMsrpPort(setup),
				msrpMgr.getLocalSocketProtocol(), content.getEncoding(), getFileTransferId(), getFileSelectorAttribute(),
				getFileLocationAttribute(), setup, msrpMgr.getLocalMsrpPath(), direction, content.getSize());
	}

	/**
	 * Creates the MSRP session towards the remote SDP of the dialog
	 */
	protected void createMsrpSession() {
		MsrpSession session = msrpMgr.createMsrpSession(getDialogPath().getRemoteContent().getBytes(), this);
		session.setFailureReportOption(true);
		session.setSuccessReportOption(false);
	}

	/**
	 * The image has been sent or received: the share is logged and notified
	 *
	 * @param filename Image file
	 */
	protected void imageTransfered(String filename) {
		imageTransfered = true;
		RichCall.getInstance().setStatus(getSessionID(), getSessionDirection() == 0 ? EventLogData.STATUS_SENT : EventLogData.STATUS_RECEIVED);
		onShareContentTransfered();
		for (ImageTransferSessionListener listener : getListeners()) {
			listener.handleContentTransfered(filename);
		}
	}

	@Override
	public void closeMediaSession() {
		msrpMgr.closeSession();
	}

	@Override
	protected void handleSessionAborted(int reason) {
		RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_CANCELED);
		super.handleSessionAborted(reason);
	}

	/**
	 * Waits for an image being received (its receipt answered, the remote may end the session at
	 * once), so that it is told first
	 */
	@Override
	protected synchronized void handleTerminatedByRemote() {
		if (!imageTransfered) {
			RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_TERMINATED);
		}
		super.handleTerminatedByRemote();
	}

	@Override
	public void handleError(ImsServiceError error) {
		if (isSessionInterrupted()) {
			return;
		}
		logger.info("Session error: " + error.getErrorCode() + ", reason=" + error.getMessage());
		closeMediaSession();
		getImsService().removeSession(this);
		RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_FAILED);

		ContentSharingError sharingError;
		if (error instanceof ContentSharingError) {
			sharingError = (ContentSharingError) error;
		} else if (error.getErrorCode() == ImsSessionBasedServiceError.SESSION_INITIATION_DECLINED) {
			sharingError = new ContentSharingError(ContentSharingError.SESSION_INITIATION_DECLINED, error.getMessage());
		} else if (error.getErrorCode() == ImsSessionBasedServiceError.SESSION_INITIATION_CANCELLED) {
			sharingError = new ContentSharingError(ContentSharingError.SESSION_INITIATION_CANCELLED, error.getMessage());
		} else {
			sharingError = new ContentSharingError(ContentSharingError.SESSION_INITIATION_FAILED, error.getMessage());
		}
		for (ImageTransferSessionListener listener : getListeners()) {
			listener.handleSharingError(sharingError);
		}
	}

	@Override
	public void msrpTransferProgress(long currentSize, long totalSize) {
		for (ImageTransferSessionListener listener : getListeners()) {
			listener.handleSharingProgress(currentSize, totalSize);
		}
	}

	/**
	 * Received data is kept by the MSRP session until the whole image is there
	 */
	@Override
	public boolean msrpTransferProgress(long currentSize, long totalSize, byte[] data) {
		msrpTransferProgress(currentSize, totalSize);
		return false;
	}

	@Override
	public void msrpTransferAborted() {
		logger.info("Image transfer aborted by the remote");
		handleError(new ContentSharingError(ContentSharingError.MEDIA_TRANSFER_FAILED, "aborted"));
	}

	@Override
	public void msrpTransferError(String msgId, String error, MsrpSession.TypeMsrpChunk typeMsrpChunk) {
		if (getDialogPath().isSessionTerminated()) {
			return;
		}
		logger.info("Image transfer error: " + error);
		terminateSession(TERMINATION_BY_SYSTEM);
		handleError(new ContentSharingError(ContentSharingError.MEDIA_TRANSFER_FAILED, error));
	}
}
