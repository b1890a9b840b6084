/*
 * Accepts an incoming call composer session and processes the composer data the caller sends over
 * it. run() answers the INVITE with 180 Ringing and negotiates the MSRP setup role from the first
 * media description of the offer. If the local side is passive, it opens the MSRP session, then
 * sends 200 OK and waits for the ACK. msrpDataReceived unwraps CPIM or takes raw bytes, and
 * receiveData parses the info document, logs it, downloads any picture over HTTP and sends
 * receipts. sendMessageDeliveryStatus sends receipts over MSRP while the dialog is established and
 * falls back to SIP through the IMDN manager otherwise. The downloadManager field is shared
 * between receiveData and getHttpTransferManager.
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
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.ec.imdn.ImdnManager;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSessionError;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSessionListener;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpDownloadManager;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpTransferManager;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.IOException;

public class PreCraneTerminatingCallComposerSession extends PreCraneCallComposerSession
	implements ITerminatorCallComposerSession {
	static final Logger logger = Logger.getLogger(PreCraneTerminatingCallComposerSession.class.getSimpleName());

	/**
	 * Latest picture download, null until the first picture with a usable URL arrives; a new
	 * picture interrupts and replaces it.
	 */
	protected HttpDownloadManager downloadManager;

	/**
	 * The remote contact is the asserted identity of the INVITE, and the dialog path built from it
	 * gives run() the invite and local tag it later reads.
	 */
	public PreCraneTerminatingCallComposerSession(ImsService imsService, SipRequest invite) {
		super(imsService, SipUtils.getAssertedIdentity(invite));

		// Create dialog path
		createTerminatingDialogPath(invite);
	}

	/**
	 * msgId is the IMDN id that receipts refer to; a null disposition (raw content) means no
	 * receipt is sent. Any exception is logged and swallowed, so a document that fails to parse
	 * reaches neither listeners nor the core listener.
	 */
	private void receiveData(String msgId, byte[] json, String disposition) {
		try {
			// Parse the call composer info document
			PreCraneCallComposerInfoDocument doc = PreCraneCallComposerInfoDocument.Parser.parse(json);
			// The call is marked received before the picture is looked at, so a failed download
			// does not undo it.
			RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_RECEIVED);
			EnrichedCallLog.CallComposer.addInfo(getSessionID(), doc.getImportance(), doc.getSubject(),
				doc.getLocation(), null);
			PreCraneCallComposerInfoDocument.PictureInfo info = doc.getPictureInfo();
			// A download starts only when the data URL exists and its string form is non-empty;
			// picture info with an empty URL clears the stored picture, and no picture info at all
			// leaves it untouched.
			if (info != null && info.getDataUrl() != null && !StringUtils.isEmpty(info.getDataUrl().toString())) {
				// Send delivered receipt
				if (disposition != null && disposition.contains("positive-delivery")) {
					// The delivered receipt goes out before the download starts, so the sender
					// gets it even if the download fails.
					sendMessageDeliveryStatus(msgId, "delivered");
				}
				if (downloadManager != null) {
					// Stops the previous download so only the newest picture is fetched.
					downloadManager.interrupt();
				}
				// Download the picture
				MmContent content = ContentManager.createMmContentFromMime(info.getFileName(), info
					.getDataUrl().toString(), info.getFileMimeType(), info.getFileSize());
				downloadManager = new HttpDownloadManager(content, null);
				// On false nothing about the picture is logged and no displayed receipt is sent.
				boolean download = downloadManager.downloadFile();
				if (download) {
					// The stored delivery status is always "displayed", flagged with whether the
					// sender asked for a display notification.
					EnrichedCallLog.CallComposer.addPictureFileInfo(getSessionID(), downloadManager.getContent()
						.getUrl(), info.getDataUntil(), downloadManager.getLocalUrl(),
						new EnrichedCallLog.CallFile.DeliveryStatus(msgId,
						"displayed", disposition != null && disposition.contains("display")));
					// Send displayed receipt
					if (disposition != null && disposition.contains("display")) {
						sendMessageDeliveryStatus(msgId, "displayed");
					}
				}
			} else if (info != null) {
				EnrichedCallLog.CallComposer.removePictureFileInfo(getSessionID());
			}
			// The composer entry is marked complete only when the document says the rich call
			// started.
			if (doc.isRichcallStarted()) {
				EnrichedCallLog.CallComposer.setComplete(getSessionID(), true);
			}
			for (ExtensionServiceSessionListener l : getListeners()) {
				l.handleSessionReceiveData(doc.toString().getBytes(StringUtils.UTF8), "application/*");
			}
			getImsService().getImsModule().getCoreListener()
				.handleCallComposerInfoReceived(getRemoteContact(), getSessionID());

		} catch (Exception e) {
			logger.error("Error receiving data!", e);
		}
	}

	/**
	 * Status to chunk type, case-insensitive: "displayed" gives MessageDisplayedReport,
	 * "delivered" gives MessageDeliveredReport, anything else such as "failed" gives
	 * OtherMessageDeliveredReportStatus.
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
		// May return null before any picture has been downloaded.
		return downloadManager;
	}

	@Override
	public int getSessionDirection() {
		return 1;
	}

	@Override
	public void msrpDataReceived(String msgId, byte[] data, String mimeType) {
		if (logger.isActivated()) {
			logger.info("Data received (type " + mimeType + ")");
		}

		// Null or zero-length payloads are ignored before any parsing.
		if ((data == null) || (data.length == 0)) {
			// By-pass, nothing
			if (logger.isActivated()) {
				logger.debug("By-pass received empty data");
			}
			return;
		}

		if (MimeManager.contains(mimeType, "message/cpim")) {
			// CPIM message
			try {
				CpimMessage cpimMsg = new CpimParser(data).getCpimMessage();
				if (cpimMsg != null) {
					if (!MimeManager.contains(cpimMsg.getContentType(), "application/*")) {
						// Other contents not supported
						return;
					}

					// The IMDN Message-ID header, when present, takes precedence over the MSRP
					// message id so receipts name the sender's id.
					String contentId = cpimMsg.getHeader("imdn.Message-ID");
					if (contentId == null) {
						contentId = msgId;
					}

					String disposition = cpimMsg.getHeader("imdn.Disposition-Notification");
					receiveData(contentId, cpimMsg.getMessageContent().getBytes(StringUtils.UTF8), disposition);
				}

			} catch (Exception e) {
				if (logger.isActivated()) {
					logger.error("Can't parse the CPIM message", e);
				}
			}
		} else {
			// Raw content
			receiveData(msgId, data, null);
		}
	}

	/**
	 * Send delivered or displayed status if transfer failed on MSRP
	 */
	@Override
	protected void notifyMsrpTransferChunkFailure(String msgId, String error, MsrpSession.TypeMsrpChunk mode) {
		if (logger.isActivated()) {
			logger.info("Process data transfer error " + error + " for message " + msgId + " (MSRP chunk type: " + mode
				+ ")");
		}
		// Only failed delivered or displayed reports are answered, both with "failed", which
		// sendMessageDeliveryStatus maps to the other-status chunk type and retries over MSRP
		// before SIP.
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
	 * Steps run in a fixed order: ringing, acceptance, SDP analysis, local SDP, optional MSRP
	 * open, 200 OK, then ACK handling.
	 */
	@Override
	public void run() {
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
			// throw, which ends in the catch below.
			MediaDescription mediaDesc = parser.getMediaDescriptions().elementAt(0);
			getMsrpMgr().setSecured(mediaDesc.protocol);

			// Negotiate the MSRP setup attribute
			MsrpConstants.Setup remoteSetup = SdpUtils.extractSetupWithDefault(mediaDesc);
			logger.debug("Remote setup attribute is %s", remoteSetup);
			// The local role is derived from the remote setup attribute (defaulted when absent)
			// and both decides the MSRP open below and is passed to handleAck.
			MsrpConstants.Setup localSetup = createSetupAnswer(remoteSetup);
			logger.debug("Local setup attribute is %s", localSetup);

			// Create SDP
			String sdp = generateSdp(localSetup);
			// The local SDP is stored on the dialog path before the 200 OK is built.
			getDialogPath().setLocalContent(sdp);

			// Stops before any MSRP resources are created if the session was interrupted during
			// acceptance.
			if (isInterrupted()) {
				logger.debug("Session has been interrupted: end of processing");
				return;
			}

			// When passive, the local side opens the MSRP session on its own thread so run() can
			// go on to the 200 OK. Failure reports follow isMsrpFailureReportRequired and success
			// reports are off.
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
							handleError(new ExtensionServiceSessionError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
						}
					};
				}.start();
			}

			// Checked again after the MSRP setup so an interrupted session sends no 200 OK.
			if (isInterrupted()) {
				logger.debug("Session has been interrupted: end of processing");
				return;
			}

			// Send response
			logger.info("Send 200 OK");
			SipResponse resp = create200OKResponse();
			// The dialog is marked established before the 200 OK is sent and before the ACK
			// arrives.
			getDialogPath().sigEstablished();
			SipTransactionContext ctx = getImsService().getImsModule().getSipManager()
				.sendSipMessageAndWait(resp);
			// Only after an ACK does handleAck complete media setup and the activity manager
			// start; otherwise the session fails with SESSION_FAILED.
			if (ctx.isSipAck()) {
				handleAck(getMsrpMgr(), this, remoteSdp, localSetup, resp);
				getActivityManager().start();
			} else {
				logger.debug("No ACK received for INVITE");
				// Send error
				handleError(new ExtensionServiceSessionError(ImsSessionBasedServiceError.SESSION_FAILED));
			}
		} catch (Exception e) {
			logger.error("Session initiation has failed", e);
			// Any exception during initiation, from the SDP parsing or the steps above, is
			// reported as SESSION_INITIATION_FAILED.
			handleError(new ExtensionServiceSessionError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e
				.getMessage()));
		}
	}
	
}
