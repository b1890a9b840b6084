/*
 * Drives the calling side of a call composer session. run() builds an SDP offer and sends the
 * INVITE. handle200OK reads whether the callee accepts wrapped IMDN reports, and
 * prepareMediaSession and startMediaSession open the MSRP link. Subject, importance, location and
 * picture changes are first stored through CallComposer under the session ID and then sent as
 * composer info documents, queued on a single-thread executor so they go out in call order.
 * Pictures are uploaded over HTTP on a second single-thread executor, and their delivery status is
 * tracked from incoming IMDN reports or MSRP chunk failures. closeMediaSession shuts both
 * executors down, after which further sends and uploads are only logged.
 */
package com.brasavik.rcs.core.ims.service.ec.callcomposer;

import android.location.Location;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimMessage;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimParser;
import com.brasavik.rcs.core.ims.protocol.imdn.ImdnDocument;
import com.brasavik.rcs.core.ims.protocol.imdn.ImdnUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.MediaDescription;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.SdpParser;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.ec.CallDataFileUploadListener;
import com.brasavik.rcs.core.ims.service.ec.imdn.ImdnManager;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSessionError;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpInfoDocument;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpInfoParser;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpTransferManager;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpUploadManager;
import com.brasavik.rcs.provider.ec.EnrichedCallLog.CallComposer;
import com.brasavik.rcs.provider.ec.EnrichedCallLog.CallFile;
import com.brasavik.rcs.utils.IdGenerator;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreCraneOriginatingCallComposerSession extends PreCraneCallComposerSession
		implements IOriginatorCallComposerSession {

	/**
	 * HTTP upload manager
	 */
	HttpUploadManager uploadManager;

	/**
	 * Set from the first SDP media description of the 200 OK. While false, addPicture reports each
	 * sent picture as delivered itself instead of waiting for an IMDN report.
	 */
	boolean isDeliveryNotificationSupported = false;

	/**
	 * Set by setCallStarted and never cleared. handle200OK uses it to retry sending composer info
	 * when the call began before the answer, and abortSession uses it together with the timestamp
	 * below.
	 */
	private boolean csCallStarted = false;
	/**
	 * Taken from elapsedRealtime() so the 4-second check in abortSession does not shift with
	 * wall-clock changes.
	 */
	private long csCallStartedTimestamp;

	/**
	 * The logger
	 */
	static final Logger logger = Logger.getLogger(PreCraneOriginatingCallComposerSession.class.getSimpleName());


	/**
	 * Runs picture uploads one at a time, so a newer picture's task starts only after the previous
	 * task has returned.
	 */
	private final ExecutorService pictureExecutor =
			Executors.newSingleThreadExecutor();

	/**
	 * Serializes MSRP sends of composer info so documents reach the peer in the order they were
	 * queued.
	 */
	private final ExecutorService sessionDataExecutor =
			Executors.newSingleThreadExecutor();

	/**
	 * Constructor
	 *
	 * @param imsService
	 *            IMS service
	 * @param remoteUri
	 *            Remote URI
	 */
	public PreCraneOriginatingCallComposerSession(ImsService imsService, String remoteUri) {
		// The remote number is turned into a SIP URI before the base class receives it.
		super(imsService, SipUtils.formatNumberToSipUri(remoteUri));

		// The dialog path must exist before canUseSession can pass and before run() builds the
		// INVITE.
		createOriginatingDialogPath();
	}

	/**
	 * Returns true only while the session is not interrupted and the dialog path exists and is
	 * neither cancelled nor terminated. A session that is still being set up passes this check.
	 */
	private boolean canUseSession() {
		return !isSessionInterrupted() &&
				getDialogPath() != null &&
				!getDialogPath().isSessionCancelled() &&
				!getDialogPath().isSessionTerminated();
	}

	/**
	 * Returns early without marking anything complete when the dialog is not established.
	 * handle200OK relies on this to retry the send once the answer arrives.
	 */
	private void markSessionStartedAndSendCurrentComposerInfo() {
		if(isSessionInterrupted() || !getDialogPath().isSessionEstablished()) {
			logger.warn("Can't send composer info. No session established (yet).");
			return;
		}

		// When no info was stored, no document is sent, but the session is still marked complete
		// and the core listener is still notified.
		final CallComposer.Info info = CallComposer.getInfo(getSessionID());
		if(null != info) {
			final PreCraneCallComposerInfoDocument preCraneCallComposerInfoDocument = new PreCraneCallComposerInfoDocument(getSessionID());
			preCraneCallComposerInfoDocument.setSubject(info.getSubject());
			preCraneCallComposerInfoDocument.setImportance(info.isImportant());
			preCraneCallComposerInfoDocument.setLocation(info.getLocation());
			preCraneCallComposerInfoDocument.setRichcallStarted(true);
			sendComposerInfo(preCraneCallComposerInfoDocument);
		}
		CallComposer.setComplete(getSessionID(), true);
		getImsService().getImsModule().getCoreListener().handleCallComposerSessionDataCompleted(this);
	}

	private void sendComposerInfo(final @NonNull PreCraneCallComposerInfoDocument document) {
		sendComposerInfo(
				IdGenerator.generateMessageID(),
				document
		);
	}

	/**
	 * Encodes the document as UTF-8 and queues it as one MSRP payload on the data executor. The
	 * caller's msgId is used both as the MSRP message ID and as the IMDN message ID.
	 */
	final void sendComposerInfo(final @NonNull String msgId, final @NonNull PreCraneCallComposerInfoDocument document) {

		byte[] content = document.toString().getBytes(StringUtils.UTF8);

		// Check data chunk size
		if ((getMaxMessageSize() != 0) && (content.length > getMaxMessageSize())) {
			if (logger.isActivated()) {
				logger.warn("Data not sent. Max message size reached.");
			}
			return;
		}

		final String contentType;

		// Only picture documents request an IMDN, and only when displayed notifications are on.
		// The msgId is the one addPicture stores in the picture's delivery status, which lets
		// handlePictureDeliveryStatus match the later report.
		if (document.getPictureInfo() != null && getImdnManager().isDisplayedNotificationActivated()) {
			// Prepare a CPIM message including IMDN notification
			String xml = StringUtils.encodeUTF8(content);

			content = ImdnManager.buildCpimMessageWithImdn(
					xml,
					"application/*",
					msgId)
					.getBytes();

			contentType = "message/cpim";
		} else {
			contentType = "application/*";
		}

		if(!sessionDataExecutor.isShutdown() && !sessionDataExecutor.isTerminated()) {
			sessionDataExecutor.execute(new SendDataChunksRunnable(this, msgId, content, contentType));
		} else {
			logger.debug("Not possible send composer info. Data executor not available.");
		}
	}

	@Override
	public void abortSession(int error) {
		super.abortSession(error);

		// Only applies after setCallStarted. For example, a call started at 10000 ms and aborted
		// at 12500 ms gives 2500 < 4000, so the info set complete at call start is marked
		// incomplete again.
		if(csCallStarted) {
			// Log call as not completed if call started less than 4 seconds ago
			if(SystemClock.elapsedRealtime() - csCallStartedTimestamp < 4000) {
				if (logger.isActivated()) {
					logger.info("Call was started less than 4 seconds ago, it will be marked as not complete.");
				}
				CallComposer.setComplete(getSessionID(), false);
			}
		}
	}

	@Override
	public void addPicture(final MmContent content, final CallDataFileUploadListener uploadListener) throws Exception {
		// Returns quietly when the session is unusable; only a non-image encoding throws to the
		// caller.
		if(!canUseSession()) {
			logger.warn("Can't add picture. No valid session!");
			return;
		}

		if (!MimeManager.isImageType(content.getEncoding())) {
			// Error, unsupported file type
			throw new Exception("Unsupported file type: " + content.getEncoding());
		}

		if(!pictureExecutor.isShutdown() && !pictureExecutor.isTerminated()) {
			pictureExecutor.execute(new Runnable() {
				@Override
				public void run() {
				try {
					logger.debug("Trying add new picture: " + content.getUrl());

					// Skips the upload when the stored picture and the new file resolve to the
					// same canonical path.
					final CallComposer.Info info = CallComposer.getInfo(getSessionID());
					if(null != info && info.hasPicture()) {
						final File oldPictureFile = info.getPicture().getLocalFile();
						final File newPictureFile = new File(content.getUrl());

						if (oldPictureFile.getCanonicalPath().equals(newPictureFile
								.getCanonicalPath()) ) {
							logger.warn("Add picture not executed. Picture file already in place.");
							return;
						}
					}

					// A previous upload manager that is not cancelled is interrupted before this
					// field is replaced; getHttpTransferManager returns whichever manager is
					// current.
					if (null != uploadManager && !uploadManager.isCancelled()) {
						uploadManager.interrupt();
					}

					logger.debug("Start new picture upload...");
					uploadManager = new HttpUploadManager(content, null, uploadListener);
					// Blocks this executor thread until the content server answers. The response
					// body is the file info that is parsed below.
					byte[] result = uploadManager.uploadFile();

					if (result != null && result.length != 0) {
						FileTransferHttpInfoDocument fileInfo = FileTransferHttpInfoParser.parse(result);

						if(null != fileInfo) {
							final PreCraneCallComposerInfoDocument.PictureInfo pictureInfo = new PreCraneCallComposerInfoDocument.PictureInfo(
									fileInfo.getFileType(),
									fileInfo.getFileSize(),
									fileInfo.getFilename(),
									Uri.parse(fileInfo.getFileUrl())
							);

							pictureInfo.setDataUntil(fileInfo.getTransferValidity());

							final PreCraneCallComposerInfoDocument preCraneCallComposerInfoDocument =
									new PreCraneCallComposerInfoDocument();

							preCraneCallComposerInfoDocument.setComposerId(getSessionID());
							preCraneCallComposerInfoDocument.setPictureInfo(pictureInfo);

							// Send picture info
							final String msgId = IdGenerator.generateMessageID();
							// This msgId ties the sent document, the stored delivery status and
							// any later IMDN report to this picture.
							sendComposerInfo(msgId, preCraneCallComposerInfoDocument);

							final CallFile.DeliveryStatus fileDeliveryStatus = new CallFile.DeliveryStatus(
									msgId,
									null,
									getImdnManager().isDisplayedNotificationActivated()
							);

							CallComposer.addPictureFileInfo(
									getSessionID(),
									fileInfo.getFileUrl(),
									fileInfo.getTransferValidity(),
									uploadManager.getContent().getUrl(),    // Local picture file
									fileDeliveryStatus
							);

							if (uploadListener != null) {
								uploadListener.onUploadFinished(
										uploadManager.getContent().getUrl(),    // original local file
										fileInfo.getFileUrl()                    // RCS content server URL where file uploaded
								);
							}

							// With no IMDN support, the session listeners and the core listener
							// are told "delivered" as soon as the send has been queued.
							if(!isDeliveryNotificationSupported) {
								for (int i = 0; i < getListeners().size(); i++) {
									((CallComposerSessionListener) getListeners().get(i)).handleDeliveryStatus(msgId, "delivered");
								}
								getImsService().getImsModule().getCoreListener().handleCallComposerDeliveryStatus(getRemoteContact(), msgId, "delivered");
							}

							logger.debug("Picture upload finished.");
						} else {
							throw new Exception("File info not found!");
						}
					}else
						throw new Exception("Upload XML not available!");
				}catch (Exception e){
					if(logger.isActivated())
						logger.warn("Send new file info has failed.");
					if (uploadListener != null)
						uploadListener.onUploadFailed();
				}
				}
			});
		} else {
			logger.debug("Not possible add composer picture. Picture executor not available.");
		}
	}

	@Override
	public void closeMediaSession() {
		super.closeMediaSession();

		// The media is over close sessionDataExecutor now
		sessionDataExecutor.shutdownNow();

		// The media is over close pictureExecutor now
		pictureExecutor.shutdownNow();
	}

	@Override
	protected HttpTransferManager getHttpTransferManager() {
		// Returns null until the first picture upload has started.
		return uploadManager;
	}

	@Override
	public int getSessionDirection() {
		return 0;
	}

	@Override
	public void handle200OK(SipResponse resp) {
		super.handle200OK(resp);
		// Only the first media description is checked, for an accept-wrapped-types attribute that
		// lists message/imdn+xml.
		String sdp = resp.getSdpContent();
		// Check the first media description of the received SDP
		SdpParser parser = new SdpParser(sdp.getBytes());
		Vector<MediaDescription> mediaDescs = parser.getMediaDescriptions();
		MediaDescription mDesc = mediaDescs.elementAt(0);

		if (mDesc != null) {
			isDeliveryNotificationSupported = SdpUtils.attributeContains(mDesc, "accept-wrapped-types", "message/imdn+xml", true);
			if (logger.isActivated()) {
				logger.debug("Support of delivery notification in call composer is " + isDeliveryNotificationSupported);
			}
		}

		// setCallStarted may have run before this answer, in which case its send was skipped
		// because the dialog was not yet established. The send is retried here unless the stored
		// info is already complete.
		if(csCallStarted) {
			// we had a call before 200 OK and now we received it, so we probably have something ready to be sent
			logger.debug("Call started before 200 OK. Checking session information.");
			final CallComposer.Info info = CallComposer.getInfo(getSessionID());
			if(info != null && info.isComplete()) {
				logger.debug("Session info is ready to be used.");
			} else {
				logger.debug("Invalid session info state. Try send current session info.");
				markSessionStartedAndSendCurrentComposerInfo();
			}
		}
	}

	/**
	 * Handles a delivery status received for the composer picture.
	 * <p/>
	 * Updates the stored delivery status and notifies the registered listeners.
	 *
	 * @param msgId the message id
	 * @param status the delivery status
	 * @return true if the status applied to the composer picture
	 */
	@Override
	public boolean handlePictureDeliveryStatus(String msgId, String status) {
		// Returns true only when status and msgId are non-null and msgId equals the one stored for
		// the current picture. In that case the stored status is updated and the session listeners
		// and core listener are notified. A report for a replaced picture carries another msgId
		// and is ignored.
		final CallComposer.Info info = CallComposer.getInfo(getSessionID());
		if(null == info) {
			return false;
		}

		if(null == info.getPicture()) {
			// no picture to deliver status about
			return false;
		}

		final CallFile.DeliveryStatus ds = CallFile.getDeliveryStatus(getSessionID(), info.getPicture());

		if (ds != null && status != null && msgId != null) {
			if(!msgId.equals(ds.getMsgId())) {
				// Not applicable for composer image
				return false;
			}

			CallFile.updateDeliveryStatus(ds, status);

			for (int i = 0; i < getListeners().size(); i++) {
				((CallComposerSessionListener) getListeners().get(i)).handleDeliveryStatus(msgId, status);
			}
			getImsService().getImsModule().getCoreListener()
					.handleCallComposerDeliveryStatus(
							getRemoteContact(),
							msgId,
							status
					);
			return true;
		}
		return false;
	}

	/**
	 * Data received over MSRP
	 *
	 * @param msgId Message ID
	 * @param data Received data
	 * @param mime Mime type
	 */
	@Override
	public void msrpDataReceived(String msgId, byte[] data, String mime) {
		// Only CPIM-wrapped IMDN reports are acted on. Other content, and any parse failure, is
		// only logged.
		if (MimeManager.contains(mime, "message/cpim")) {
			try {
				// Parse the CPIM message
				CpimParser cpimParser = new CpimParser(data);
				CpimMessage cpimMsg = cpimParser.getCpimMessage();
				if (cpimMsg != null && MimeManager.contains(cpimMsg.getContentType(), "message/imdn+xml")) {
					try {
						// Receive a delivery report
						ImdnDocument imdn = ImdnUtils.parseDeliveryReport(cpimMsg.getMessageContent());
						if (imdn != null) {
							// Notify listener
							if(handlePictureDeliveryStatus(imdn.getMsgId(), imdn.getStatus())) {
								if (logger.isActivated()) {
									logger.info("IMDN document successfully handled. {msgId: " + imdn.getMsgId() + ", status: " + imdn.getStatus() + "}");
								}
							}
						}
					} catch (Exception e) {
						if (logger.isActivated()) {
							logger.error("Can't parse IMDN document", e);
						}
					}
				}
			} catch (Exception e) {
				if (logger.isActivated()) {
					logger.error("Can't parse the CPIM message", e);
				}
			}
		} else {
			if (logger.isActivated()) {
				logger.debug("Not supported content " + mime + " in compose call session");
			}
		}
		return;
	}

	/**
	 * Notify when the chunk of data sent can't be delivered.
	 *
	 * @param msgId      the message id
	 * @param data       the not delivered data
	 * @param typeMsrpChunk the type of the MSRP chunk
	 */
	@Override
	protected void notifyMsrpTransferChunkFailure(String msgId, String data, MsrpSession.TypeMsrpChunk typeMsrpChunk) {
		// Every failed chunk is offered as a "failed" picture status. It has no effect unless
		// msgId matches the current picture's message.
		handlePictureDeliveryStatus(msgId, "failed");
	}

	@Override
	public void prepareMediaSession() throws Exception {
		// Get the remote SDP
		byte[] remoteSdp = getDialogPath().getRemoteContent().getBytes();

		// The MSRP session is built from the remote SDP answer stored in the dialog path.
		final MsrpSession msrpSession = getMsrpMgr().createMsrpSession(remoteSdp, this);
		msrpSession.setFailureReportOption(isMsrpFailureReportRequired());
		// Success reports are disabled, so picture delivery is learned only from IMDN reports or
		// from chunk failures.
		msrpSession.setSuccessReportOption(false);
	}

	@Override
	public void removePicture() throws Exception {
		// Nothing is sent before the dialog is established. In that case the stored picture info
		// is also left in place.
		if(isSessionInterrupted()) {
			return;
		}

		if(getDialogPath().isSessionEstablished()) {
			CallComposer.removePictureFileInfo(getSessionID());
			final PreCraneCallComposerInfoDocument preCraneCallComposerInfoDocument =
					new PreCraneCallComposerInfoDocument(getSessionID());

			preCraneCallComposerInfoDocument.setPictureInfo(null);
			sendComposerInfo(preCraneCallComposerInfoDocument);
		}
	}

	/**
	 * Start the session in originating mode
	 */
	@Override
	public void run() {
		try {
			logger.info("Initiate a new call composer session {%s} as originating", this);

			// Create SDP part
			MsrpConstants.Setup firstLocalSetup = createMobileToMobileSetupOffer();
			logger.debug("Local setup attribute is %s", firstLocalSetup);
			String sdp = generateSdp(firstLocalSetup);

			// Set the local SDP part in the dialog path
			getDialogPath().setLocalContent(sdp);

			// Create INVITE request
			logger.info("Send INVITE");
			SipRequest invite = createInvite();

			// Set the Authorization header
			getAuthenticationAgent().setAuthorizationHeader(invite);

			// Set initial request in the dialog path
			getDialogPath().setInvite(invite);

			// Send INVITE request
			sendInvite(invite);
		} catch (Exception e) {
			logger.error("Session initiation has failed", e);
			// Any failure while building or sending the INVITE is reported as a session initiation
			// error rather than thrown.
			handleError(new ExtensionServiceSessionError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
		}
	}

	@Override
	public void setCallStarted() throws Exception {
		logger.debug("Set call started");
		// The flag and timestamp are recorded before the send below, so handle200OK and
		// abortSession see them even when that send returns early.
		csCallStarted = true;
		csCallStartedTimestamp = SystemClock.elapsedRealtime();

		markSessionStartedAndSendCurrentComposerInfo();
	}

	@Override
	public void setImportance(boolean isImportant) {
		if(!canUseSession()) {
			logger.warn("Can't set importance. No valid session!");
			return;
		}

		// Each setter stores the value first, so a later full send from
		// markSessionStartedAndSendCurrentComposerInfo includes it. It then sends a document that
		// holds only this field and the session ID.
		CallComposer.addImportanceInfo(getSessionID(), isImportant);

		final PreCraneCallComposerInfoDocument preCraneCallComposerInfoDocument = new PreCraneCallComposerInfoDocument(getSessionID());
		preCraneCallComposerInfoDocument.setImportance(isImportant);
		sendComposerInfo(preCraneCallComposerInfoDocument);
	}

	@Override
	public void setLocation(final Location location) {
		if(!canUseSession()) {
			logger.warn("Can't set location. No valid session!");
			return;
		}

		// Same store-then-send order as setImportance, here for the location.
		CallComposer.addLocationInfo(getSessionID(), location);

		final PreCraneCallComposerInfoDocument preCraneCallComposerInfoDocument = new PreCraneCallComposerInfoDocument(getSessionID());
		preCraneCallComposerInfoDocument.setLocation(location);
		sendComposerInfo(preCraneCallComposerInfoDocument);
	}

	@Override
	public void setSubject(final String subject)  {
		if(!canUseSession()) {
			logger.warn("Can't set subject. No valid session!");
			return;
		}

		// Same store-then-send order as setImportance, here for the subject.
		CallComposer.addSubjectInfo(getSessionID(), subject);

		final PreCraneCallComposerInfoDocument preCraneCallComposerInfoDocument = new PreCraneCallComposerInfoDocument(getSessionID());
		preCraneCallComposerInfoDocument.setSubject(subject);
		sendComposerInfo(preCraneCallComposerInfoDocument);
	}

	@Override
	public void startMediaSession() throws Exception {
		// Open the MSRP session
		getMsrpMgr().openMsrpSession();
	}
}
