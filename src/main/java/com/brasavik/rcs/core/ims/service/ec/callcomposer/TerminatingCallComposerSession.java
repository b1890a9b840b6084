/*
 * Accepts an incoming call composer session for the enriched calling service and processes what
 * the caller sends over MSRP. run() answers the INVITE with 180 Ringing, negotiates the MSRP setup
 * role, opens the MSRP session when passive, sends 200 OK and waits for the ACK. Each payload
 * first goes through the superclass handler, then by type. An enriched call XML document updates
 * the logged composer info. CPIM-wrapped HTTP file transfer info starts a picture download and
 * sends delivered and displayed receipts. Receipts go over MSRP while the dialog is established
 * and over SIP via the IMDN manager otherwise; the downloadManager field links downloads to
 * getHttpTransferManager.
 */
package com.brasavik.rcs.core.ims.service.ec.callcomposer;

import com.brasavik.rcs.core.content.ContentManager;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimMessage;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimParser;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpException;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.MediaDescription;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.SdpParser;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.protocol.sip.SipTransactionContext;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.imdn.ImdnManager;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpInfoDocument;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpInfoParser;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpDownloadManager;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpTransferManager;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.IOException;

public class TerminatingCallComposerSession extends CallComposerSession implements ITerminatorCallComposerSession {
	/**
	 * The logger
	 */
	static final Logger logger = Logger.getLogger(TerminatingCallComposerSession.class.getSimpleName());

	/**
	 * Latest picture download, null until the first file transfer document arrives; each new
	 * document interrupts and replaces it.
	 */
	protected HttpDownloadManager downloadManager;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            IMS service
	 * @param invite
	 *            Received INVITE
	 */
	public TerminatingCallComposerSession(EnrichedCallingService parent, SipRequest invite) {
		// The remote contact is the asserted identity of the INVITE; building the dialog path here
		// gives run() the invite and local tag.
		super(parent, SipUtils.getAssertedIdentity(invite));

		// Create dialog path
		createTerminatingDialogPath(invite);
	}

	/**
	 * Maps the status to a chunk type case-insensitively: "displayed" and "delivered" get their
	 * report types, anything else such as "failed" gets OtherMessageDeliveredReportStatus.
	 */
	private void sendMessageDeliveryStatus(String msgId, String status) {
		if (logger.isActivated()) {
			logger.debug("Send delivery status " + status + " for message " + msgId + " per MSRP");
		}

		// Check if session still established
		if (getDialogPath().isSessionEstablished()) {
			// Choose the MSRP chunk type of the report
			MsrpSession.TypeMsrpChunk mode = MsrpSession.TypeMsrpChunk.OtherMessageDeliveredReportStatus;
			if (status.equalsIgnoreCase("displayed")) {
				mode = MsrpSession.TypeMsrpChunk.MessageDisplayedReport;
			} else if (status.equalsIgnoreCase("delivered")) {
				mode = MsrpSession.TypeMsrpChunk.MessageDeliveredReport;
			}

			// Send message delivery status via MSRP
			try {
				// Send data
				String data = ImdnManager.buildCpimDeliveryReport(msgId, status);
				sendDataChunks(msgId, data.getBytes(), "message/cpim", mode);
				// A successful MSRP send ends here; an unestablished dialog or an MsrpException
				// falls through to the SIP send below.
				return;
			} catch (MsrpException e) {
				if (logger.isActivated()) {
					logger.warn("Sending message delivery status " + status + " for message " + msgId + " failed!");
				}
			}
		}

		// We didn't managed to send the status delivery via MSRP, so let's try via SIP SIMPLE
		getImdnManager().sendMessageDeliveryStatusImmediately(getDialogPath().getRemoteParty(), msgId, status,
			SipUtils.getRemoteInstanceID(getDialogPath().getInvite()));
	}

	@Override
	protected HttpTransferManager getHttpTransferManager() {
		// May return null before any file transfer document has been received.
		return downloadManager;
	}

	@Override
	public int getSessionDirection() {
		return 1;
	}

	/**
	 * Data transfer received from MSRP
	 * 
	 * @param msgId
	 *            Message ID
	 * @param data
	 *            Received data
	 * @param mimeType
	 *            Data mime-type
	 */
	@Override
	public void msrpDataReceived(String msgId, byte[] data, String mimeType) {
		// Superclass handling runs for every payload, including empty ones, before the checks
		// below.
		super.msrpDataReceived(msgId, data, mimeType);
		if ((data == null) || (data.length == 0)) {
			// By-pass, nothing
			if (logger.isActivated()) {
				logger.debug("By-pass received empty data");
			}
			return;
		}
		// The enriched call XML document carries the composer fields and optionally a picture URL.
		if (MimeManager.contains(mimeType, "application/vnd.gsma.encall+xml")) {
			try {
				// Parse the call composer info
				CallComposerInfoDocument doc = CallComposerInfoDocument.Parser.parse(data);
				EnrichedCallLog.CallFile.FileInfo fileInfo = EnrichedCallLog.CallFile.getLastFileInfo(getSessionID());
				// The stored picture is dropped when the document has no picture URL and the call
				// is not ringing, or when it names a URL that differs from the stored remote URL.
				// Example: stored A, document A keeps it; document B drops it; no URL while
				// ringing keeps it.
				if ((fileInfo != null && doc.getPictureUrl() == null && !getImsService().getImsModule()
					.getCallManager().isCallRinging())
					|| (doc.getPictureUrl() != null && fileInfo != null && (fileInfo.getRemoteUrl() == null || !fileInfo
						.getRemoteUrl().equals(doc.getPictureUrl())))) {
					// We don't keep this info
					fileInfo = null;
					EnrichedCallLog.CallComposer.removePictureFileInfo(getSessionID());
				}
				// The kept or null file info is written with the new importance, subject and
				// location.
				EnrichedCallLog.CallComposer.addInfo(getSessionID(), doc.getImportance(), doc.getSubject(), doc.getLocation(),
					fileInfo);
				// Set the call status
				RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_RECEIVED);
				// Unlike the picture path, this branch marks the entry complete on every accepted
				// document.
				EnrichedCallLog.CallComposer.setComplete(getSessionID(), true);
				// Each listener is handled as a CallComposerSessionListener and gets the original
				// bytes and MIME type unchanged.
				for (int i = 0; i < getListeners().size(); i++) {
					((CallComposerSessionListener) getListeners().get(i)).handleSessionReceiveData(data, mimeType);
				}
				getImsService().getImsModule().getCoreListener()
					.handleCallComposerInfoReceived(getRemoteContact(), getSessionID());
			} catch (Exception e) {
				if (logger.isActivated()) {
					logger.error("Error receiving data!", e);
				}
			}
		} else if (MimeManager.contains(mimeType, "message/cpim")) {
			try {
				// CPIM message
				CpimMessage cpimMsg = new CpimParser(data).getCpimMessage();
				if (cpimMsg != null) {
					// Only CPIM messages wrapping HTTP file transfer info are handled; other
					// wrapped types are dropped without a log entry.
					if (!MimeManager.contains(cpimMsg.getContentType(), "application/vnd.gsma.rcs-ft-http+xml")) {
						// Other contents not supported
						return;
					}
					// The IMDN Message-ID header, when present, replaces the MSRP message id so
					// receipts name the sender's id.
					String contentId = cpimMsg.getHeader("imdn.Message-ID");
					if (contentId == null) {
						contentId = msgId;
					}
					String disposition = cpimMsg.getHeader("imdn.Disposition-Notification");
					try {
						FileTransferHttpInfoDocument doc = FileTransferHttpInfoParser.parse(cpimMsg
							.getMessageContent().getBytes());
						// A null parse result leaves the call log and receipts untouched.
						if (doc != null) {
							// Send delivered receipt
							if (disposition != null && disposition.contains("positive-delivery")) {
								// The delivered receipt goes out before the download starts, so it
								// is sent even if the download fails.
								sendMessageDeliveryStatus(contentId, "delivered");
							}
							if (downloadManager != null) {
								// Stops the previous download so only the newest picture is
								// fetched.
								downloadManager.interrupt();
							}
							// Download the picture
							MmContent content = ContentManager.createMmContentFromMime(doc.getFilename(),
								doc.getFileUrl(), doc.getFileType(), doc.getFileSize());
							downloadManager = new HttpDownloadManager(content, null);
							boolean download = downloadManager.downloadFile();
							// Send displayed receipt
							if (download && disposition != null && disposition.contains("display")) {
								sendMessageDeliveryStatus(contentId, "displayed");
							}
							// The picture is logged even when the download fails: the local URL is
							// then null and the status "delivered" instead of "displayed".
							EnrichedCallLog.CallComposer.addPictureFileInfo(getSessionID(), downloadManager.getContent().getUrl(),
								doc.getTransferValidity(), download ? downloadManager.getLocalUrl() : null,
								new EnrichedCallLog.CallFile.DeliveryStatus(contentId, download ? "displayed"
									: "delivered", disposition != null
									&& disposition.contains("display")));
							// The entry is marked complete whether or not the download succeeded.
							EnrichedCallLog.CallComposer.setComplete(getSessionID(), true);
						}
					} catch (Exception e) {
						if (logger.isActivated()) {
							logger.error("Error receiving data!", e);
						}
					}
				}
			} catch (Exception e) {
				if (logger.isActivated()) {
					logger.error("Can't parse the CPIM message", e);
				}
			}
		} else {
			// Other contents not supported
			if (logger.isActivated()) {
				// Other payload types are only logged.
				logger.debug("Not supported content " + mimeType + " in call unanswered session");
			}
		}

	}

	/**
	 * Send delivered or displayed status if transfer failed on MSRP
	 * 
	 * @param msgId
	 *            Message ID
	 * @param error
	 *            Error
	 * @param mode
	 *            Msrp chunk type
	 */
	@Override
	protected void notifyMsrpTransferChunkFailure(String msgId, String error, MsrpSession.TypeMsrpChunk mode) {
		if (logger.isActivated()) {
			logger.info("Process data transfer error " + error + " for message " + msgId + " (MSRP chunk type: " + mode
				+ ")");
		}
		// Only failed delivered or displayed reports are answered, both with "failed", which
		// sendMessageDeliveryStatus retries over MSRP as the other-status chunk type before SIP.
		if (MsrpSession.TypeMsrpChunk.MessageDeliveredReport.equals(mode)) {
			// Send failed delivery status via SIP message
			if (logger.isActivated()) {
				logger.info("Failed to send delivered message via MSRP, so try to send via SIP message to "
					+ getRemoteContact() + ". (msgId = " + msgId + ")");
			}
			sendMessageDeliveryStatus(msgId, "failed");
		} else if (MsrpSession.TypeMsrpChunk.MessageDisplayedReport.equals(mode)) {
			// Send error delivery status via SIP message
			if (logger.isActivated()) {
				logger.info("Failed to send displayed message via MSRP, so try to send via SIP message to "
					+ getRemoteContact() + ". (msgId = " + msgId + ")");
			}
			sendMessageDeliveryStatus(msgId, "failed");
		}
	}

	/**
	 * Initiate a new call composer session as terminating
	 */
	@Override
	public void run() {
		// Any exception thrown during the steps below ends in SESSION_INITIATION_FAILED through
		// the outer catch.
		try {
			logger.info("Initiate a new call composer session {%s} as terminating", this);

			// Send 180 RINGING
			send180Ringing(getDialogPath().getInvite(), getDialogPath().getLocalTag());

			// Check if session as been rejected
			acceptSession();

			// Analyze the received offer
			byte[] remoteSdp = getDialogPath().getInvite().getSdpContent().getBytes(StringUtils.UTF8);
			SdpParser parser = new SdpParser(remoteSdp);
			// Only the first media description is used; an offer without one makes elementAt
			// throw.
			MediaDescription mediaDesc = parser.getMediaDescriptions().elementAt(0);
			getMsrpMgr().setSecured(mediaDesc.protocol);

			// Negotiate the MSRP setup attribute
			MsrpConstants.Setup remoteSetup = SdpUtils.extractSetupWithDefault(mediaDesc);
			logger.debug("Remote setup attribute is %s", remoteSetup);
			// The local role follows from the remote setup attribute (defaulted when absent) and
			// is used both for the MSRP open below and in handleAck.
			MsrpConstants.Setup localSetup = createSetupAnswer(remoteSetup);
			logger.debug("Local setup attribute is %s", localSetup);

			// Create SDP
			String sdp = generateSdp(localSetup);
			// The local SDP is stored on the dialog path before the 200 OK is built.
			getDialogPath().setLocalContent(sdp);

			// An interrupted session stops here before any MSRP session is created.
			if (isInterrupted()) {
				logger.debug("Session has been interrupted: end of processing");
				return;
			}

			// When passive, the MSRP session is opened on a separate thread so the 200 OK is not
			// held up; success reports are off.
			if (localSetup.isPassive()) {
				MsrpSession session = getMsrpMgr().createMsrpSession(remoteSdp, this);
				session.setFailureReportOption(isMsrpFailureReportRequired());
				session.setSuccessReportOption(false);

				// Open the MSRP session
				new Thread() {
					public void run() {
						try {
							getMsrpMgr().openMsrpSession();

						} catch (IOException e) {
							logger.error("Can't create the MSRP server session", e);
							// This error is raised from the opener thread, independently of run().
							handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
						}
					};
				}.start();
			}

			// Checked again so an interrupted session never sends the 200 OK.
			if (isInterrupted()) {
				logger.debug("Session has been interrupted: end of processing");
				return;
			}

			// Send response
			logger.info("Send 200 OK");
			SipResponse resp = create200OKResponse();
			// The dialog is marked established before the 200 OK is sent and the ACK awaited.
			getDialogPath().sigEstablished();
			SipTransactionContext ctx = getImsService().getImsModule().getSipManager()
				.sendSipMessageAndWait(resp);
			// Without an ACK the session fails with SESSION_FAILED; with one, handleAck finishes
			// media setup and the activity manager starts.
			if (ctx.isSipAck()) {
				handleAck(getMsrpMgr(), this, remoteSdp, localSetup, resp);
				getActivityManager().start();
			} else {
				logger.debug("No ACK received for INVITE");
				// Send error
				handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_FAILED));
			}
		} catch (Exception e) {
			logger.error("Session initiation has failed", e);
			handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
		}
	}

}
