/*
 * Runs the caller side of a call-unanswered session. run sends an INVITE with a sendonly SDP
 * offer, prepareMediaSession builds the MSRP session from the answer, and startMediaSession opens
 * MSRP and then sends the session content. Plain-text content becomes a note document; supported
 * audio is first uploaded over HTTP and the returned file info document is forwarded. Both sends
 * happen on new threads, mark the call SENT in RichCall and add an entry to the enriched call log,
 * while failures go to handleError. Once MSRP reports the message delivered, the session
 * terminates itself and deregisters.
 */
package com.brasavik.rcs.core.ims.service.ec.callunanswered;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpException;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.AudioMessageTransferHttpInfoDocument;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.AudioMessageTransferHttpInfoParser;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpTransferManager;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpUploadManager;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.brasavik.rcs.utils.IdGenerator;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.ByteArrayInputStream;

public class OriginatingCallUnansweredSession extends CallUnansweredSession {

    static final Logger logger = Logger.getLogger(OriginatingCallUnansweredSession.class
            .getSimpleName());

    /**
     * Compared with getKbSize, so content above 5120 is refused before any upload starts.
     */
    private static final int MAX_AUDIO_FILE_SIZE = 5 * 1024;

    /**
     * Created for each audio send and returned by getHttpTransferManager, which lets interrupt
     * stop an upload in progress; stays null for text notes.
     */
    protected HttpUploadManager uploadManager;

    /**
     * Trimmed notes longer than this many chars are cut; a 130-character note is sent as its first
     * 100.
     */
    private static final int MAX_REASON_MESSAGE_LENGTH = 100;

    private MmContent sessionContent;

    public OriginatingCallUnansweredSession(EnrichedCallingService parent, String contact,
            EnrichedCallLog.LogEntry callLogEntry, @NonNull MmContent sessionContent) {
        // The contact is formatted as a SIP URI before it reaches the base constructor.
        super(parent, SipUtils.formatNumberToSipUri(contact), callLogEntry);

        this.sessionContent = sessionContent;

        createOriginatingDialogPath();
    }

    /**
     * Picks the payload by the content's encoding: plain text, a supported audio type, or anything
     * else, which fails the session with "Invalid session content".
     */
    private void sendSessionContent() {
        if (MimeManager.isTextPlainType(sessionContent.getEncoding())) {
            final CallUnansweredInfoDocument document = new CallUnansweredInfoDocument();
            // The text is trimmed before the length check, so surrounding whitespace does not
            // count toward the limit.
            String note = new String(sessionContent.getData()).trim();
            if (note.length() > MAX_REASON_MESSAGE_LENGTH) {
                note = note.substring(0, MAX_REASON_MESSAGE_LENGTH);
                if (logger.isActivated()) {
                    logger.warn("Is not possible send the full note message. Message will be truncated to: "
                            + note);
                }
            }
            document.setNote(note);
            // Sending runs on its own thread, so startMediaSession returns without waiting for
            // MSRP.
            new Thread() {

                public void run() {
                    try {
                        // The document is serialized and encoded as UTF-8 first, so the byte count
                        // given to sendChunks matches what is streamed.
                        byte[] bytes = document.toString().getBytes(StringUtils.UTF8);

                        getMsrpMgr().sendChunks(new ByteArrayInputStream(bytes),
                                IdGenerator.generateMessageID(), "application/vnd.gsma.encall+xml",
                                bytes.length, MsrpSession.TypeMsrpChunk.Unknown);

                        // SENT and the log entry are recorded only after sendChunks returns
                        // without throwing; only MsrpException is caught here.
                        RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_SENT);
                        EnrichedCallLog.CallUnanswered.addTextNote(getCallLogEntry(),
                                getSessionID(), document.getNote());
                    } catch (MsrpException e) {
                        if (logger.isActivated()) {
                            logger.error("Send unanswered info has failed", e);
                        }
                        handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e
                                .getMessage()));
                    }
                }
            }.start();
        } else if (isAudioTypeSupported(sessionContent.getEncoding())) {

            // Oversized audio fails the session here; any earlier upload is interrupted first.
            if (sessionContent.getKbSize() > MAX_AUDIO_FILE_SIZE) {
                if (uploadManager != null) {
                    uploadManager.interrupt();
                }
                if (logger.isActivated()) {
                    logger.warn("Is not possible send the audio message. File size exceeds the max size supported: "
                            + sessionContent.getKbSize());
                }
                handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, "File size exceeds the max size supported"));
                return;
            }

            // Any earlier upload is stopped before uploadManager is replaced, so interrupt targets
            // the newest upload.
            if (uploadManager != null) {
                uploadManager.interrupt();
            }
            uploadManager = new HttpUploadManager(sessionContent, null, null);

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The HTTP upload response is parsed into a file info document. A null
                        // result is turned into an exception so it reaches the same handleError
                        // path.
                        byte[] result = uploadManager.uploadFile();
                        AudioMessageTransferHttpInfoDocument file = AudioMessageTransferHttpInfoParser
                                .parse(result);

                        if (file != null) {
                            // The forwarded info is marked for rendering and given the playing
                            // length measured from the uploaded content's URL.
                            file.setFileDisposition("render");
                            file.setPlayingLength(ChatUtils.getMediaDuration(uploadManager
                                    .getContent().getUrl()));
                            byte[] bytes = file.toString().getBytes(StringUtils.UTF8);
                            getMsrpMgr().sendChunks(new ByteArrayInputStream(bytes),
                                    IdGenerator.generateMessageID(),
                                    "application/vnd.gsma.rcs-ft-http+xml", bytes.length,
                                    MsrpSession.TypeMsrpChunk.Unknown);

                            RichCall.getInstance().setStatus(getSessionID(), EventLogData.STATUS_SENT);

                            // The log entry keeps the server file URL and its validity together
                            // with the local content URL.
                            EnrichedCallLog.CallUnanswered.addAudioMessage(getCallLogEntry(),
                                    getSessionID(), file.getFileUrl(),
                                    file.getTransferValidity(), uploadManager.getContent().getUrl());

                        } else {
                            throw new Exception("Audio message info not found!");
                        }
                    } catch (Exception e) {
                        if (logger.isActivated()) {
                            logger.warn("Send audio message file has failed:", e);
                        }
                        handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
                    }
                }
            }).start();

        } else {
            handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, "Invalid session content"));
        }
    }

    @Override
    public void prepareMediaSession() throws Exception {
        // Create the MSRP session from the remote SDP
        byte[] remoteSdp = getDialogPath().getRemoteContent().getBytes();
        // This session is registered as the MSRP listener, so transfer errors and delivery reach
        // msrpTransferError and msrpDataTransfered.
        MsrpSession session = getMsrpMgr().createMsrpSession(remoteSdp, this);

        // Failure reports follow isMsrpFailureReportRequired, while success reports are always
        // off.
        session.setFailureReportOption(isMsrpFailureReportRequired());
        session.setSuccessReportOption(false);
    }

    @Override
    public void run() {
        try {
            logger.info("Initiate a new call unanswered session {%s} as originating", this);

            // The setup role chosen here is reused by generateSdp for both the MSRP port and the
            // setup value in the offer.
            MsrpConstants.Setup localSetup = createMobileToMobileSetupOffer();
            logger.debug("Local setup attribute is %s", localSetup);

            String sdpOffer = generateSdp(localSetup);
            getDialogPath().setLocalContent(sdpOffer);

            logger.info("Send INVITE");
            SipRequest invite = createInvite();
            // The INVITE gets its authorization header and is stored on the dialog path before it
            // is sent.
            getAuthenticationAgent().setAuthorizationHeader(invite);
            getDialogPath().setInvite(invite);
            sendInvite(invite);
        } catch (Exception e) {
            if (logger.isActivated()) {
                logger.error("Session initiation has failed", e);
            }

            handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
        }
    }

    @Override
    public void startMediaSession() throws Exception {
        // MSRP must be open before sendSessionContent, whose threads send chunks through the same
        // manager.
        getMsrpMgr().openMsrpSession();
        sendSessionContent();
    }

    @Override
    protected HttpTransferManager getHttpTransferManager() {
        return uploadManager;
    }

    @Override
    public int getSessionDirection() {
        return 0;
    }

    @Override
    public String getDirection() {
        // Passed by generateSdp into the SDP offer.
        return "sendonly";
    }

    @Override
    public void msrpDataTransfered(String msgId) {
        super.msrpDataTransfered(msgId);

        if (logger.isActivated()) {
            logger.info("Data transferred");
        }

        // Once the single message from sendSessionContent is delivered, the session ends as a user
        // termination, then closes MSRP and deregisters from the IMS service.
        terminateSession(TERMINATION_BY_USER);

        closeMediaSession();

        // Remove the current session
        getImsService().removeSession(this);
    }
}
