package com.brasavik.rcs.core.ims.service.ec.callunanswered;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpException;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionListener;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSessionError;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSessionListener;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpInfoDocument;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpInfoParser;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpTransferManager;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpUploadManager;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.utils.IdGenerator;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.ByteArrayInputStream;

/**
 * Class for handling the originating pre-Crane call unanswered session
 * <p>
 * This class is in charge to handle the Call Unanswered MSRP/HTTP media session
 * </p>
 *
 * @see PreCraneCallUnansweredSession
 */
public class PreCraneOriginatingCallUnansweredSession extends
        PreCraneCallUnansweredSession {
    /**
     * This is compared with getKbSize(), so the limit is in kilobytes: 5120 KB is 5 MB.
     */
    private static final int MAX_AUDIO_FILE_SIZE = 5120;

    /**
     * Counted in Java chars. The peer receives at most 100 of them, but the call log keeps the
     * full trimmed text.
     */
    private static final int MAX_REASON_MESSAGE_LENGTH = 100;

    /**
     * The logger
     */
    static final Logger logger = Logger
            .getLogger(PreCraneOriginatingCallUnansweredSession.class.getSimpleName());

    /**
     * HTTP upload manager
     */
    protected HttpUploadManager uploadManager;

    /**
     * The sent message
     */
    private MmContent sessionContent;

    /**
     * Constructor
     *
     * @param imsService     IMS service
     * @param contact        Remote contact
     * @param callLogBundle  The call log entry
     * @param content        Content
     */
    public PreCraneOriginatingCallUnansweredSession(ImsService imsService, @NonNull String contact, @NonNull EnrichedCallLog.LogEntry callLogBundle, @NonNull MmContent content) {
        // The contact is turned into a SIP URI before the base class stores it.
        super(imsService, SipUtils.formatNumberToSipUri(contact), callLogBundle);
        sessionContent = content;
        // run() relies on the dialog path created here, so it must exist before the session is
        // started.
        createOriginatingDialogPath();
    }

    @Override
    public String getDirection() {
        return "sendonly";
    }

    @Override
    protected HttpTransferManager getHttpTransferManager() {
        return uploadManager;
    }

    @Override
    public int getSessionDirection() {
        return 0;
    }

    /**
     * Send Unanswered Info document
     */
    private void sendSessionContent() {
        // The branch is chosen by the content MIME type. The bytes are decoded with the platform
        // default charset and trimmed before the length check.
        if (MimeManager.isTextPlainType(sessionContent.getEncoding())) {
            PreCraneCallUnansweredInfoDocument unansweredInfo = new PreCraneCallUnansweredInfoDocument();
            String message = new String(sessionContent.getData()).trim();
            if (message.length() > MAX_REASON_MESSAGE_LENGTH) {
                String errorMessage = message.substring(0, MAX_REASON_MESSAGE_LENGTH);

                if (logger.isActivated()) {
                    logger.warn("Is not possible send the full note message. Message will be truncated to: " + errorMessage);
                }

                unansweredInfo.setReasonMessage(errorMessage);
            } else {
                unansweredInfo.setReasonMessage(message);
            }

            sendUnansweredInfo(unansweredInfo);

            EnrichedCallLog.CallUnanswered.addTextNote(getCallLogEntry(), getSessionID(), message);
        } else if(isAudioTypeSupported(sessionContent.getEncoding())) {
            // An oversized recording cancels any earlier upload and fails the session.
            if(sessionContent.getKbSize() > MAX_AUDIO_FILE_SIZE){
                if (uploadManager != null) {
                    uploadManager.interrupt();
                }

                if (logger.isActivated()) {
                    logger.warn("Is not possible send the audio message. File size exceeds the max size supported: " + sessionContent.getKbSize());
                }
                handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, "File size exceeds the max size supported"));
                return;
            }

            // Any earlier upload is cancelled before uploadManager is replaced. interrupt() reads
            // the same field.
            if (uploadManager != null) {
                uploadManager.interrupt();
            }

            // Upload file
            uploadManager = new HttpUploadManager(sessionContent, null, null);

            // Execute upload in background
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // This runs on its own thread, so startMediaSession returns before the upload
                    // ends. Any failure here is logged and passed to handleError.
                    try {
                        // Upload the file and parse the result
                        FileTransferHttpInfoDocument fileTranferInfo = FileTransferHttpInfoParser
                                .parse(uploadManager.uploadFile());

                        // A null result means the server reply could not be parsed. Throwing sends
                        // it to the catch below.
                        if (fileTranferInfo == null) {
                            throw new Exception("File info not found!");
                        }

                        PreCraneCallUnansweredInfoDocument.VoiceRecordingInfo voiceRecordingInfo = new PreCraneCallUnansweredInfoDocument.VoiceRecordingInfo(
                                fileTranferInfo.getFileType(),
                                fileTranferInfo.getFileSize(),
                                fileTranferInfo.getFilename(),
                                Uri.parse(fileTranferInfo.getFileUrl())
                        );

                        // The peer gets the server's transfer validity as the "until" date of the
                        // recording.
                        voiceRecordingInfo.setDataUntil(fileTranferInfo.getTransferValidity());

                        PreCraneCallUnansweredInfoDocument unansweredInfo = new PreCraneCallUnansweredInfoDocument();
                        unansweredInfo.setVoiceRecordingInfo(voiceRecordingInfo);

                        sendUnansweredInfo(unansweredInfo);

                        // The call log keeps both the file URL from the server reply and the URL
                        // held by the upload content.
                        EnrichedCallLog.CallUnanswered.addAudioMessage(getCallLogEntry(), getSessionID(), fileTranferInfo.getFileUrl(), fileTranferInfo.getTransferValidity(), uploadManager.getContent().getUrl());
                    } catch (Exception e) {
                        if (logger.isActivated()) {
                            logger.warn("Send audio message file has failed:", e);
                        }
                        // Unexpected error
                        handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
                    }
                }
            };

            thread.start();
        }else{
            // Content that is neither plain text nor a supported audio type fails the session. No
            // upload or MSRP send is attempted.
            handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, "Invalid session content"));
        }
    }

    /**
     * Send Unanswered Info data to session originator
     */
    final void sendUnansweredInfo(PreCraneCallUnansweredInfoDocument unansweredInfo){
        // A null document is logged and dropped. No error is raised.
        if(unansweredInfo == null){
            if (logger.isActivated()) {
                logger.warn("Data not sent. There isn't new data to send.");
            }

            return;
        }

        // The size limit is checked against the UTF-8 byte count, not the character count.
        final byte[] unansweredInfoBytes = unansweredInfo.toString().getBytes(StringUtils.UTF8);

        // A max size of 0 disables the check. An oversized document is dropped silently apart from
        // the log.
        if (getMaxMessageSize() != 0 && unansweredInfoBytes.length > getMaxMessageSize()) {
            if (logger.isActivated()) {
                logger.warn("Data not sent. Max message size reached.");
            }
            return;
        }

        Thread sendDataThread = new Thread() {
            @Override
            public void run() {
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(unansweredInfoBytes);
                    // Underscores are replaced because MSRP message identifiers only allow
                    // letters, digits and a few punctuation characters, and the underscore is not
                    // one of them.
                    String msgId = IdGenerator.getIdentifier().replace('_', '-');
                    // This is sent on its own thread. A send failure goes through handleError, so
                    // the call is marked failed.
                    getMsrpMgr().sendChunks(bais, msgId, "application/*", unansweredInfoBytes.length, MsrpSession.TypeMsrpChunk.Unknown);
                } catch (MsrpException ex) {
                    if (logger.isActivated()) {
                        logger.error("Send unanswered info has failed", ex);
                    }
                    // Unexpected error
                    handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, ex.getMessage()));
                }
            }
        };

        sendDataThread.start();
    }

    @Override
    public void handle180Ringing(SipResponse resp) {
        // Every registered listener must be an ExtensionServiceSessionListener, or the cast below
        // throws.
        if (logger.isActivated()) {
            logger.debug("handle180Ringing");
        }

        // Notify listeners
        for (ImsSessionListener listener : getListeners()) {
            ((ExtensionServiceSessionListener) listener).handle180Ringing();
        }
    }

    /**
     * Data has been transfered
     *
     * @param msgId
     *            Message ID
     */
    @Override
    public void msrpDataTransfered(String msgId) {
        // Delivering the document ends the session from this side. handleSessionAborted(TERMINATION_BY_USER) marks
        // the call canceled and notifies listeners after MSRP is closed and the session is
        // unregistered.
        super.msrpDataTransfered(msgId);
        logger.info("Data transferred");

        // Close the session
        terminateSession(TERMINATION_BY_USER);

        // Close the MSRP session
        closeMediaSession();

        // Remove the current session
        getImsService().removeSession(this);

        // Notify listeners
        handleSessionAborted(TERMINATION_BY_USER);
    }

    @Override
    public void prepareMediaSession() throws Exception {
        // Get the remote SDP part
        byte[] remoteSdp = getDialogPath().getRemoteContent().getBytes();

        // Create the MSRP session
        MsrpSession session = getMsrpMgr().createMsrpSession(remoteSdp, this);
        // Failure reports are requested and success reports are turned off, the same as on the
        // terminating side.
        session.setFailureReportOption(isMsrpFailureReportRequired());
        session.setSuccessReportOption(false);
    }

    /**
     * Initiate the pre-Crane call unanswered session as originating
     *
     */
    @Override
    public void run() {
        try {
            // This only sends the INVITE. MSRP is set up later through prepareMediaSession and
            // startMediaSession. Any exception becomes session error 1.
            logger.info("Initiate a new call unanswered session {%s} as originating", this);

            // Set setup mode
            MsrpConstants.Setup localSetup = createMobileToMobileSetupOffer();
            logger.debug("Local setup attribute is %s", localSetup);

            // Build SDP part
            String sdp = generateSdp(localSetup);
            getDialogPath().setLocalContent(sdp);

            // Create INVITE request
            logger.info("Send INVITE");
            // The Authorization header must be set before the INVITE is stored in the dialog path
            // and sent.
            SipRequest invite = createInvite();

            // Set the Authorization header
            getAuthenticationAgent().setAuthorizationHeader(invite);

            // Set the INVITE request
            getDialogPath().setInvite(invite);

            // Send INVITE request
            sendInvite(invite);

        } catch (Exception e) {
            logger.error("Session initiation has failed", e);

            ExtensionServiceSessionError error = new ExtensionServiceSessionError(
                    ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage());

            // Unexpected error
            handleError(error);
        }
    }

    @Override
    public void startMediaSession() throws Exception {
        // Open the MSRP session
        getMsrpMgr().openMsrpSession();

        // The content is sent only after the MSRP session has been opened.
        sendSessionContent();
    }
}
