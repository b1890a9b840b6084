package com.brasavik.rcs.core.ims.service.ec.callunanswered;

import com.brasavik.rcs.core.content.ContentManager;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.MediaDescription;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.SdpParser;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSessionError;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSessionListener;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpDownloadManager;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpTransferManager;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.IOException;

/**
 * Class for handling the terminating pre-Crane call unanswered session
 * <p>
 * This class is in charge to handle the Call Unanswered MSRP/HTTP media session
 * </p>
 *
 * @see PreCraneCallUnansweredSession
 */
public class PreCraneTerminatingCallUnansweredSession extends PreCraneCallUnansweredSession {
    /**
     * The logger
     */
    static final Logger logger = Logger
            .getLogger(PreCraneTerminatingCallUnansweredSession.class.getSimpleName());


    /**
     * Http manager in charge to download the content
     */
    protected HttpDownloadManager downloadManager;

    /**
     * Constructor
     *
     * @param imsService  IMS service
     * @param invite      SIP invite
     * @param callLogBundle  The call log entry
     */
    public PreCraneTerminatingCallUnansweredSession(ImsService imsService, SipRequest invite, EnrichedCallLog.LogEntry callLogBundle) {
        // The remote contact is taken from the asserted identity of the incoming INVITE.
        super(imsService, SipUtils.getAssertedIdentity(invite), callLogBundle);

        // Set Dialog Path
        createTerminatingDialogPath(invite);
    }

    @Override
    public String getDirection() {
        // This must match the originating "sendonly" offer.
        return "recvonly";
    }

    @Override
    protected HttpTransferManager getHttpTransferManager() {
        return downloadManager;
    }

    @Override
    public int getSessionDirection() {
        return 1;
    }

    @Override
    public void msrpDataReceived(String msgId, byte[] data, String mimeType) {
        // Null or empty chunks are ignored. No listener is notified for them.
        if (logger.isActivated()) {
            logger.info("Data received (type " + mimeType + ")");
        }

        // Empty data
        if (data == null || data.length == 0) {
            if (logger.isActivated()) {
                logger.debug("By-pass received empty data");
            }
            return;
        }

        try {
            // Any parse or storage failure below is only logged. Listeners are not told and the
            // session stays open.
            PreCraneCallUnansweredInfoDocument unansweredInfo = PreCraneCallUnansweredInfoDocument.Parser.parse(data);

            // Store the text note
            EnrichedCallLog.CallUnanswered.addTextNote(getCallLogEntry(), getSessionID(), unansweredInfo.getReasonMessage());

            PreCraneCallUnansweredInfoDocument.VoiceRecordingInfo voiceRecordingInfo = unansweredInfo.getVoiceRecordingInfo();

            if (voiceRecordingInfo != null) {
                // A download already running for an earlier document is cancelled before the field
                // is replaced.
                if (downloadManager != null) {
                    downloadManager.interrupt();
                }

                MmContent content = ContentManager.createMmContentFromMime(
                        voiceRecordingInfo.getFileName(),
                        String.valueOf(voiceRecordingInfo.getDataUrl().toString()),
                        voiceRecordingInfo.getFileMimeType(),
                        voiceRecordingInfo.getFileSize());

                // The download runs synchronously inside this callback. The audio entry is logged
                // only on success, but listeners are notified either way.
                downloadManager = new HttpDownloadManager(content, null);

                // Download the file
                if (downloadManager.downloadFile()) {
                    EnrichedCallLog.CallUnanswered.addAudioMessage(
                            getCallLogEntry(),
                            getSessionID(),
                            downloadManager.getContent().getUrl(),
                            voiceRecordingInfo.getDataUntil(),
                            downloadManager.getLocalUrl());
                }
            }

            for (ExtensionServiceSessionListener listener : getListeners()) {
                // Listeners get the document serialized again as UTF-8, not the raw received
                // bytes.
                listener.handleSessionReceiveData(unansweredInfo.toString().getBytes(StringUtils.UTF8), mimeType);
            }

            // The core listener is told after the session listeners.
            getImsService().getImsModule().getCoreListener().handleCallUnansweredInfoReceived(getRemoteContact(), getSessionID());
        } catch (Exception e) {
            if (logger.isActivated()) {
                logger.error("Error receiving data!", e);
            }
        }
    }

    /**
     * Initiate the pre-Crane call unanswered session as terminating
     *
     */
    @Override
    public void run() {
        // The session is accepted automatically: 180 Ringing goes out and then the accept, before
        // the SDP offer is examined.
        try {
            logger.info("Initiate a new call unanswered session {%s} as terminating", this);

            // Send provisional response
            send180Ringing(getDialogPath().getInvite(), getDialogPath().getLocalTag());

            // Accept the session automatically
            acceptSession();

            // Parse the remote SDP part
            String sdpContent = getDialogPath().getInvite().getSdpContent();
            byte[] remoteSdp = sdpContent.getBytes(StringUtils.UTF8);
            SdpParser parser = new SdpParser(remoteSdp);
            // Only the first media description is used. An offer with no media lines throws and
            // becomes session error 1.
            MediaDescription mediaDesc = parser.getMediaDescriptions().elementAt(0);
            // The MSRP transport, secured or not, follows the protocol of the remote media line.
            getMsrpMgr().setSecured(mediaDesc.protocol);

            // Extract the setup parameter
            MsrpConstants.Setup remoteSetup = SdpUtils.extractSetupWithDefault(mediaDesc);
            logger.debug("Remote setup attribute is %s", remoteSetup);

            // Set setup mode
            MsrpConstants.Setup localSetup = createSetupAnswer(remoteSetup);
            logger.debug("Local setup attribute is %s", localSetup);

            // Build SDP part
            final String sdp = generateSdp(localSetup);
            getDialogPath().setLocalContent(sdp);

            // Interruption is checked here, before any MSRP session is created, and again before
            // the 200 OK is sent.
            if (isInterrupted()) {
                logger.debug("Session has been interrupted: end of processing");
                return;
            }

            // Create the MSRP client session
            if (localSetup.isPassive()) {
                // Passive mode: client wait a connection
                MsrpSession session = getMsrpMgr().createMsrpSession(remoteSdp, this);
                session.setFailureReportOption(isMsrpFailureReportRequired());
                session.setSuccessReportOption(false);

                // In passive mode the MSRP session is opened on its own thread, so the 200 OK can
                // be sent while the incoming connection is awaited. A failure there fails the
                // session. In active mode no MSRP session is created before the 200 OK.
                new Thread() {
                    @Override
                    public void run() {
                        // Open the MSRP session
                        try {
                            getMsrpMgr().openMsrpSession();
                        } catch (IOException e) {
                            logger.error("Can't create the MSRP server session", e);
                            handleError(new ExtensionServiceSessionError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
                        }
                    }
                }.start();
            }

            if (isInterrupted()) {
                logger.debug("Session has been interrupted: end of processing");
                return;
            }

            // Create a 200 OK response
            logger.info("Send 200 OK");
            // The dialog is marked established before the 200 OK is sent. A missing ACK then ends
            // in session error 101.
            SipResponse resp = create200OKResponse();

            // Set dialog state
            getDialogPath().sigEstablished();

            // Send response and analyze the received response
            if (getImsService().getImsModule().getSipManager().sendSipMessageAndWait(resp).isSipAck()) {
                // ACK received
                handleAck(getMsrpMgr(), this, remoteSdp, localSetup, resp);
            } else {
                // No ACK received: timeout
                logger.debug("No ACK received for INVITE");
                // Send a session error
                handleError(new ExtensionServiceSessionError(ImsSessionBasedServiceError.SESSION_FAILED));
            }

        } catch (Exception e) {
            logger.error("Session initiation has failed", e);

            ExtensionServiceSessionError error = new ExtensionServiceSessionError(
                    ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage());

            // Unexpected error
            handleError(error);
        }
    }
}
