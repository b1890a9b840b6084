package com.brasavik.rcs.core.ims.service.ec.callshare.sketch;

import java.io.IOException;
import java.util.Vector;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.MediaDescription;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.SdpParser;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.utils.StringUtils;

/**
 * Terminating Call Shared Sketch session.
 * 
 */
public class TerminatingSharedSketchSession extends SharedSketchSession {

    /**
     * Constructor.
     * 
     * @param imsService IMS service.
     * @param invite Initial INVITE request.
     * @param callInfo Call info.
     */
    public TerminatingSharedSketchSession(EnrichedCallingService imsService,
            final SipRequest invite, final EnrichedCallLog.LogEntry callInfo) {
        // The remote contact is the asserted identity taken from the INVITE.
        super(imsService, SipUtils.getAssertedIdentity(invite), callInfo);

        createTerminatingDialogPath(invite);
    }

    /**
     * Returns session direction.
     * 
     * @return Session direction.
     */
    @Override
    public int getSessionDirection() {
        // 1 marks this side as terminating; the originating session returns 0.
        return 1;
    }

    /**
     * Background processing.
     */
    @Override
    public void run() {
        try {
            logger.info("Initiate a new call shared sketch session {%s} as terminating", this);

            // Send a 180 Ringing response
            send180Ringing(getDialogPath().getInvite(), getDialogPath().getLocalTag());

            // Wait invitation answer
            int answer = waitInvitationAnswer();
            // Answer 2 (user reject): the session is removed and aborted with reason 1. Answer 0
            // (timeout): 486 Busy is sent, then the session is removed and aborted with reason 2.
            // Answer 3 (canceled): processing just returns. Any other answer goes on to set up the
            // session.
            if (answer == INVITATION_REJECTED) {
                logger.debug("Session has been rejected by user");

                getImsService().removeSession(this);
                handleSessionAborted(TERMINATION_BY_USER);
                return;

            } else if (answer == INVITATION_NOT_ANSWERED) {
                logger.debug("Session has been rejected on timeout");

                // Ringing period timeout
                send486Busy(getDialogPath().getInvite(), getDialogPath().getLocalTag());

                // Remove the current session
                getImsService().removeSession(this);

                // Session rejected by timeout
                handleSessionAborted(TERMINATION_BY_TIMEOUT);
                return;

            } else if (answer == INVITATION_CANCELED) {
                logger.debug("Session has been canceled");
                return;
            }

            // Extract Drawing session info
            byte[] content = getDialogPath().getInvite().getSdpContent().getBytes(StringUtils.UTF8);
            SdpParser parser = new SdpParser(content);
            Vector<MediaDescription> media = parser.getMediaDescriptions();
            // Only the first media description is used. An SDP with none throws, and that is
            // reported as error 1.
            MediaDescription mediaDesc = media.elementAt(0);
            // MSRP security follows the protocol of that media line.
            getMsrpMgr().setSecured(mediaDesc.protocol);

            // Parse the remote setup attribute
            MsrpConstants.Setup remoteSetup = SdpUtils.extractSetupWithDefault(mediaDesc);
            logger.debug("Remote setup attribute is %s", remoteSetup);

            // The local setup answers the remote one and must exist before generateSdp, which
            // embeds it.
            MsrpConstants.Setup localSetup = createSetupAnswer(remoteSetup);
            logger.debug("Local setup attribute is %s", localSetup);

            // Set the local SDP part in the dialog path
            String sdp = generateSdp(localSetup);
            getDialogPath().setLocalContent(sdp);

            // The session should not be interrupted before sending 200 OK
            if (isInterrupted()) {
                logger.debug("Session has been interrupted: end of processing");
                return;
            }

            // In passive mode the MSRP session is created from the remote SDP and opened on its
            // own thread, so sending 200 OK does not wait for the remote connection. In the other
            // mode, localSetup is passed on to handleAck after the ACK.
            if (localSetup.isPassive()) {
                // Passive mode: client wait a connection
                final MsrpSession session = getMsrpMgr().createMsrpSession(content, this);
                session.setFailureReportOption(isMsrpFailureReportRequired());
                session.setSuccessReportOption(false);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Open the connection
                            openMsrpSession(getMsrpMgr());

                        } catch (IOException e) {
                            // The failure fails the session; the 200 OK is still sent.
                            logger.error("Can't create the MSRP server session", e);
                            handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
                        }
                    }
                };
                thread.start();
            }

            // The session should not be interrupted before sending 200 OK
            if (isInterrupted()) {
                logger.debug("Session has been interrupted: end of processing");
                return;
            }

            logger.info("Send 200 OK");

            SipResponse resp = create200OKResponse();

            // The session established
            getDialogPath().sigEstablished();

            // Send response and analyze the received response
            if (getImsService().getImsModule().getSipManager().sendSipMessageAndWait(resp).isSipAck()) {
                // ACK received
                handleAck(getMsrpMgr(), this, content, localSetup, resp);
            } else {
                // No ACK received: timeout
                logger.debug("No ACK received for INVITE");

                // Request terminated
                handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_FAILED));
            }
        } catch (Exception e) {
            // Any exception during setup is reported as error 1 with its message.
            logger.error("Session initiation has failed", e);

            // Unexpected error
            handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
        }
    }
}
