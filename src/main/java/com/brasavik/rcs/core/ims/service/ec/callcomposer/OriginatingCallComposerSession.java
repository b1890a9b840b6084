/*
 * Originating side of an enriched-call composer session: it sends a SIP INVITE carrying an MSRP
 * SDP offer, keeps composer data (subject, importance, location, picture) in EnrichedCallLog, and
 * pushes that data over MSRP as CallComposerInfoDocument payloads. Sending is gated twice: the
 * dialog must be established (after handle200OK) and the circuit-switched call must be flagged
 * started (setCallStarted). Whichever of the two happens last triggers
 * markSessionStartedAndSendCurrentComposerInfo, which sends the full stored info and marks the
 * data complete. Pictures are uploaded over HTTP on their own single-thread executor, then
 * announced over MSRP, and incoming IMDN reports update their delivery status. closeMediaSession
 * shuts down both executors, after which further sends and uploads are logged and dropped.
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
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpException;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.ec.CallDataFileUploadListener;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.imdn.ImdnManager;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpInfoDocument;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpInfoParser;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpTransferManager;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpUploadManager;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.ec.EnrichedCallLog.CallComposer.Info;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.brasavik.rcs.utils.IdGenerator;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OriginatingCallComposerSession extends CallComposerSession implements IOriginatorCallComposerSession {
  /**
   * The logger
   */
  static final Logger logger = Logger.getLogger(OriginatingCallComposerSession.class.getSimpleName());

  /**
   * Runs picture uploads one at a time, off the caller's thread.
   */
  private final ExecutorService pictureExecutor = Executors.newSingleThreadExecutor();
  /**
   * Runs composer info sends one at a time, so documents are written to MSRP in the order they
   * were submitted.
   */
  private final ExecutorService sessionDataExecutor = Executors.newSingleThreadExecutor();
  /**
   * Elapsed-realtime value captured in setCallStarted and compared in abortSession.
   */
  private long csCallStartedTimestamp;

  /**
   * Gate for every composer info send; only setCallStarted sets it, and nothing here clears it.
   */
  boolean csCallStarted = false;

  /**
   * Manager of the latest picture upload; replaced on each upload run and exposed through
   * getHttpTransferManager.
   */
  HttpUploadManager uploadManager;


  /**
   * The remote number is converted to a SIP URI before reaching the base class, and the
   * originating dialog path is created at once so later checks on getDialogPath have a path to
   * inspect.
   */
  public OriginatingCallComposerSession(EnrichedCallingService calling, String remoteUri) {
    super(calling, SipUtils.formatNumberToSipUri(remoteUri));
    createOriginatingDialogPath();
  }

  /**
   * Unlike the send checks, this does not require an established dialog, so the setters can record
   * data before the 200 OK arrives and have it sent later.
   */
  private boolean canUseSession() {
    return !isSessionInterrupted() && getDialogPath() != null
        && !getDialogPath().isSessionCancelled()
        && !getDialogPath().isSessionTerminated();
  }

  /**
   * Sends the whole stored composer info in one document, then marks the data complete and
   * notifies the core listener; returns early without marking anything while the dialog is not
   * established or the call has not started.
   */
  final void markSessionStartedAndSendCurrentComposerInfo() {
    if (isSessionInterrupted() || !getDialogPath().isSessionEstablished()) {
      // Do the check if session is established
      logger.warn("Can't send composer info. No session established (yet).");
      return;
    }

    if (!csCallStarted) {
      if (logger.isActivated()) {
        logger.debug("Not possible send session info. CS call was not started yet.");
      }
      return;
    }


    // With no stored info nothing is sent, but the data is still marked complete below.
    Info sessionInfo = EnrichedCallLog.CallComposer.getInfo(getSessionID());
    if (sessionInfo != null) {
      CallComposerInfoDocument composerInfoDocument = new CallComposerInfoDocument(getSessionID());
      composerInfoDocument.setSubject(sessionInfo.getSubject());
      composerInfoDocument.setImportance(sessionInfo.isImportant());
      composerInfoDocument.setLocation(sessionInfo.getLocation());
      // The picture URL is set only when a picture has been stored, so a document built before any
      // upload carries none.
      if (sessionInfo.getPicture() != null) {
        composerInfoDocument.setPictureUrl(sessionInfo.getPicture().getRemoteUrl());
      }

      sendComposerInfo(composerInfoDocument);
    }

    // Mark the session data as complete
    EnrichedCallLog.CallComposer.setComplete(getSessionID(), true);
    getImsService().getImsModule().getCoreListener()
        .handleCallComposerSessionDataCompleted(this);
  }

  /**
   * Checks the same gates again because the setters and removePicture call it directly, then
   * queues the send so the caller never blocks on MSRP.
   */
  private void sendComposerInfo(@NonNull final CallComposerInfoDocument callComposerInfo) {

    if (isSessionInterrupted() || !getDialogPath().isSessionEstablished()) {
      // Don't send session data is session is interrupted
      logger.warn("Composer info not send as session not (yet) established!");
      return;
    }

    if (!csCallStarted) {
      if (logger.isActivated()) {
        logger.debug("Not possible send composer info. CS call was not started yet.");
      }
      return;
    }

    // After closeMediaSession the executor is shut down, and the document is dropped rather than
    // queued.
    if (sessionDataExecutor.isShutdown() || sessionDataExecutor.isTerminated()) {
      logger.debug("Not possible send composer info. Data executor not available.");
      return;
    }

    sessionDataExecutor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          // Each document gets a fresh message ID and is sent as UTF-8 bytes; only after the send
          // returns is the rich call status set to sent and the listeners told.
          sendDataChunks(IdGenerator.generateMessageID(), callComposerInfo.toString().getBytes(StringUtils.UTF8),
              "application/vnd.gsma.encall+xml", MsrpSession.TypeMsrpChunk.Unknown);
          // Update rich call status as session data are transferred
          RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_SENT);
          for (int i = 0; i < getListeners().size(); i++) {
            ((CallComposerSessionListener) getListeners().get(i)).handleDataTransferred();
          }
        } catch (MsrpException e) {
          if (logger.isActivated()) {
            logger.error("Send composer info has failed", e);
          }
          // A failed info send is reported as a session initiation failure through handleError.
          handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
        }
      }
    });
  }

  @Override
  public void abortSession(int reason) {
    super.abortSession(reason);
    // Aborting within 4000 ms of the call start undoes completion. Example: call started at
    // elapsed 10000 ms; an abort at 12500 ms (2500 < 4000) marks the data not complete, while an
    // abort at 15000 ms leaves the flag as it was.
    if (csCallStarted && SystemClock.elapsedRealtime() - csCallStartedTimestamp < 4000L) {
      if (logger.isActivated()) {
        logger.info("Call was started less than 4 seconds ago, it will be marked as not complete.");
      }
      EnrichedCallLog.CallComposer.setComplete(getSessionID(), false);
    }
  }

  @Override
  public void addPicture(@NonNull final MmContent content, final
      CallDataFileUploadListener uploadListener) throws Exception {

    // An unusable session returns quietly before the type check, so the exception below is thrown
    // only for a usable session.
    if (!canUseSession()) {
      logger.warn("Can't add picture. No valid session!");
      return;
    }

    String fileType = content.getEncoding();
    if (!MimeManager.isImageType(fileType)) {
      throw new Exception("Unsupported file type: " + fileType);
    }

    if (pictureExecutor.isShutdown() || pictureExecutor.isTerminated()) {
      logger.debug("Not possible add composer picture. Picture executor not available.");
      return;
    }

    // Everything after queuing runs on the picture thread; failures there reach the caller only
    // through uploadListener.onUploadFailed.
    pictureExecutor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          logger.debug("Trying add new picture: " + content.getUrl());
          Info sessionInfo = EnrichedCallLog.CallComposer.getInfo(getSessionID());
          // Skips the upload when the stored picture's local file and the new content resolve to
          // the same canonical path, for example "./a/../pic.jpg" and "pic.jpg" in the same
          // directory.
          if (sessionInfo != null && sessionInfo.hasPicture()) {
            File downloadedThumb = sessionInfo.getPicture().getLocalFile();
            if (downloadedThumb.getCanonicalPath()
                .equals(new File(content.getUrl()).getCanonicalPath())) {
              logger.warn("Add picture not executed. Picture file already in place.");
              return;
            }
          }

          // A previous manager that is not cancelled is interrupted before the field is replaced
          // by the new one.
          if (uploadManager != null && !uploadManager.isCancelled()) {
            // Interrupt previous upload process
            uploadManager.interrupt();
          }

          // Process upload new content
          logger.debug("Start new picture upload...");
          uploadManager = new HttpUploadManager(content, null, uploadListener);
          // uploadFile yields the file-info XML returned by the HTTP server; a null or empty
          // result is treated as failure.
          byte[] uploadInfo = uploadManager.uploadFile();
          if (uploadInfo == null || uploadInfo.length == 0) {
            throw new Exception("Upload XML not available!");
          }

          FileTransferHttpInfoDocument fileInfo = FileTransferHttpInfoParser.parse(uploadInfo);
          if (fileInfo == null) {
            throw new Exception("File info not found!");
          }

          // Prepare file data for sending
          String messageId = IdGenerator.generateMessageID();
          String mime = "application/vnd.gsma.rcs-ft-http+xml";

          // When displayed notifications are on, the XML is wrapped in CPIM with an IMDN request
          // under the same message ID. That ID is also stored below, so a later report can be
          // matched in handlePictureDeliveryStatus.
          if (getImdnManager().isDisplayedNotificationActivated()) {
            // Wrap content in a CPIM message with IMDN
            uploadInfo = ImdnManager
                .buildCpimMessageWithImdn(StringUtils.encodeUTF8(uploadInfo), mime, messageId)
                .getBytes();
            mime = "message/cpim";
          }

          // Send content to remote
          sendDataChunks(messageId, uploadInfo, mime, MsrpSession.TypeMsrpChunk.Unknown);

          // Store composer picture info with its delivery status
          EnrichedCallLog.CallFile.DeliveryStatus deliveryStatus =
              new EnrichedCallLog.CallFile.DeliveryStatus(messageId, null,
                  getImdnManager().isDisplayedNotificationActivated());
          // Records the remote URL, its validity, the local file URL and the delivery status keyed
          // by messageId; this replaces what markSessionStartedAndSendCurrentComposerInfo reads.
          EnrichedCallLog.CallComposer
              .addPictureFileInfo(getSessionID(), fileInfo.getFileUrl(),
                  fileInfo.getTransferValidity(), uploadManager.getContent().getUrl(),
                  deliveryStatus);

          // If the call is already running, the full info is resent so the remote side gets the
          // new picture URL. Otherwise the picture goes out with the first full send.
          if (csCallStarted) {
            // Update session ready to be send
            if (logger.isActivated()) {
              logger.debug("File (" + uploadManager.getContent().getName() +
                  ") uploaded after call start. New session info ready to be sent.");
            }
            markSessionStartedAndSendCurrentComposerInfo();
          }

          if (uploadListener != null) {
            uploadListener.onUploadFinished(uploadManager.getContent().getUrl(),
                fileInfo.getFileUrl());
          }

          logger.debug("Picture upload finished.");
        } catch (Exception e) {
          if (logger.isActivated()) {
            logger.warn("Send new file info has failed.");
          }
          if (uploadListener != null) {
            uploadListener.onUploadFailed();
          }
        }
      }
    });
  }

  @Override
  public void closeMediaSession() {
    super.closeMediaSession();

    // shutdownNow also tries to interrupt a running upload or send, and the isShutdown checks then
    // reject new work.
    sessionDataExecutor.shutdownNow();
    pictureExecutor.shutdownNow();
  }

  @Override
  protected HttpTransferManager getHttpTransferManager() {
    // Null until the first picture upload run creates a manager.
    return uploadManager;
  }

  @Override
  public int getSessionDirection() {
    return 0;
  }

  @Override
  public void handle200OK(SipResponse resp) {
    super.handle200OK(resp);
    if (csCallStarted) {
      // If call was started before 200 OK we try send all session data.
      logger.debug("Call started before 200 OK. Checking session information.");
      Info sessionInfo = EnrichedCallLog.CallComposer.getInfo(getSessionID());
      if (sessionInfo != null && sessionInfo.isComplete()) {
        logger.debug("Session info is ready to be used.");
      } else {
        logger.debug("Invalid session info state. Try send current session info.");
        markSessionStartedAndSendCurrentComposerInfo();
      }
    }
  }

  @Override
  public boolean handlePictureDeliveryStatus(String msgId, String status) {
    // Returns true only when the stored picture's delivery status carries the same message ID. Any
    // null, or a report for another message such as a composer info document, returns false with
    // no update.
    Info sessionInfo = EnrichedCallLog.CallComposer.getInfo(getSessionID());
    if (sessionInfo == null) {
      return false;
    }

    EnrichedCallLog.CallFile.FileInfo picture = sessionInfo.getPicture();
    if (picture == null) {
      return false;
    }

    EnrichedCallLog.CallFile.DeliveryStatus pictureDeliveryStatus =
        EnrichedCallLog.CallFile.getDeliveryStatus(getSessionID(), picture);
    if (pictureDeliveryStatus == null || status == null || msgId == null) {
      return false;
    }

    if (!msgId.equals(pictureDeliveryStatus.getMsgId())) {
      return false;
    }

    EnrichedCallLog.CallFile.updateDeliveryStatus(pictureDeliveryStatus, status);

    // Session listeners are told first, then the core listener with the remote contact.
    for (int i = 0; i < getListeners().size(); i++) {
      ((CallComposerSessionListener) getListeners().get(i)).handleDeliveryStatus(msgId, status);
    }
    getImsService().getImsModule().getCoreListener()
        .handleCallComposerDeliveryStatus(getRemoteContact(), msgId, status);
    return true;

  }

  @Override
  public void msrpDataReceived(String msgId, byte[] content, String mimeType) {
    super.msrpDataReceived(msgId, content, mimeType);

    // Only CPIM messages whose content is an IMDN report are acted on; parse errors are logged and
    // never propagated to the MSRP layer.
    if (MimeManager.contains(mimeType, "message/cpim")) {
      try {
        CpimMessage cpimMessage = new CpimParser(content).getCpimMessage();
        if (cpimMessage == null || !MimeManager.contains(cpimMessage.getContentType(),
            "message/imdn+xml")) {
          // Only delivery status is needed in originating composer session
          return;
        }

        try {
          ImdnDocument imdn = ImdnUtils.parseDeliveryReport(cpimMessage.getMessageContent());
          // Reports that do not match the current picture's message ID are ignored silently.
          if (imdn != null &&
              handlePictureDeliveryStatus(imdn.getMsgId(), imdn.getStatus())) {
            if (logger.isActivated()) {
              logger.info("IMDN document successfully handled. {msgId: " + imdn.getMsgId() +
                  ", status: " + imdn.getStatus() + "}");
            }
          }

        } catch (Exception e) {
          if (logger.isActivated()) {
            logger.error("Can't parse IMDN document", e);
          }
        }
      } catch (Exception e) {
        // Can't parse CPIM
        if (logger.isActivated()) {
          logger.error("Can't parse the CPIM message", e);
        }
      }
    } else {
      if (logger.isActivated()) {
        logger.debug("Not supported content " + mimeType + " in compose call session");
      }
    }
  }

  @Override
  protected void notifyMsrpTransferChunkFailure(String msgId, String error,
      MsrpSession.TypeMsrpChunk typeMsrpChunks) {
    // Try change state of current picture on failed picture message
    handlePictureDeliveryStatus(msgId, "failed");
  }

  @Override
  public void prepareMediaSession() throws Exception {
    // Builds the local MSRP session from the remote SDP stored in the dialog path, so it needs the
    // remote answer to be present.
    byte[] remoteSdp = getDialogPath().getRemoteContent().getBytes();
    // Create the MSRP session
    MsrpSession session = getMsrpMgr().createMsrpSession(remoteSdp, this);
    // Failure reports as required, no success reports
    session.setFailureReportOption(isMsrpFailureReportRequired());
    // Success reports are switched off, while failure reports follow isMsrpFailureReportRequired.
    session.setSuccessReportOption(false);
  }

  @Override
  public void removePicture() {
    if (!canUseSession()) {
      logger.debug("No valid session to remove picture from");
      return;
    }

    // The stored picture is removed even before the call starts; afterwards an empty URI is sent
    // so the remote side drops the picture.
    EnrichedCallLog.CallComposer.removePictureFileInfo(getSessionID());

    if (csCallStarted) {
      CallComposerInfoDocument composerInfoDocument = new CallComposerInfoDocument(getSessionID());
      composerInfoDocument.setPictureUrl(Uri.EMPTY);
      sendComposerInfo(composerInfoDocument);
    }
  }

  @Override
  public void run() {
    try {
      // Order matters: the local SDP must be in the dialog path before createInvite, and the
      // INVITE is stored in the path before it is sent. Any exception ends in handleError as an
      // initiation failure.
      logger.info("Initiate a new call composer session {%s} as originating", this);

      // Create the setup attribute for mobile to mobile call
      MsrpConstants.Setup setup = createMobileToMobileSetupOffer();
      logger.debug("Local setup attribute is %s", setup);

      // Set the local SDP part in the dialog path
      String localSdp = generateSdp(setup);
      getDialogPath().setLocalContent(localSdp);

      // Create the INVITE request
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
      handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
    }
  }

  @Override
  public void setCallStarted() {
    logger.debug("Set call started");
    // The flag and timestamp are set before the send attempt, because that method returns early
    // while the flag is false.
    csCallStarted = true;
    csCallStartedTimestamp = SystemClock.elapsedRealtime();
    markSessionStartedAndSendCurrentComposerInfo();
  }

  @Override
  public void setImportance(boolean priority) {
    if (!canUseSession()) {
      logger.warn("Priority not set. No valid session!");
      return;
    }
    // The value is always stored; once the call has started, a document holding only this field is
    // sent as well.
    EnrichedCallLog.CallComposer.addImportanceInfo(getSessionID(), priority);

    if (csCallStarted) {
      CallComposerInfoDocument composerInfoDocument = new CallComposerInfoDocument(getSessionID());
      composerInfoDocument.setImportance(priority);
      sendComposerInfo(composerInfoDocument);
    }
  }

  @Override
  public void setLocation(android.location.Location location) {
    if (!canUseSession()) {
      logger.warn("Can't set location. No valid session!");
      return;
    }
    // Stored first so a later full send includes it; after call start only the location goes out
    // in its own document.
    EnrichedCallLog.CallComposer.addLocationInfo(getSessionID(), location);

    if (csCallStarted) {
      CallComposerInfoDocument composerInfoDocument = new CallComposerInfoDocument(getSessionID());
      composerInfoDocument.setLocation(location);
      sendComposerInfo(composerInfoDocument);
    }
  }

  @Override
  public void setSubject(String subject) {
    if (!canUseSession()) {
      logger.warn("Subject not set. No valid session!");
      return;
    }
    // Stored first so a later full send includes it; after call start only the subject goes out in
    // its own document.
    EnrichedCallLog.CallComposer.addSubjectInfo(getSessionID(), subject);

    if (csCallStarted) {
      CallComposerInfoDocument composerInfoDocument = new CallComposerInfoDocument(getSessionID());
      composerInfoDocument.setSubject(subject);
      sendComposerInfo(composerInfoDocument);
    }
  }

  @Override
  public void startMediaSession() throws Exception {
    // Open the MSRP session
    getMsrpMgr().openMsrpSession();
  }

}
