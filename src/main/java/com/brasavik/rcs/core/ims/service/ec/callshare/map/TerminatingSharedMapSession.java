/*
 * Handles the callee side of a shared map session. The constructor takes the participant from the
 * INVITE's asserted identity and builds a terminating dialog path. run() sends 180 Ringing and
 * waits for the user; on acceptance it answers the SDP offer, prepares MSRP for a passive setup,
 * sends 200 OK and hands the ACK to handleAck. Rejection, timeout, cancel and interruption each
 * end run() early, and any exception becomes SESSION_INITIATION_FAILED through handleError.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.map;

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

import java.io.IOException;

public class TerminatingSharedMapSession extends SharedMapSession {

    public TerminatingSharedMapSession(EnrichedCallingService enrichedCallingService, SipRequest invite, EnrichedCallLog.LogEntry infosCallHistoryEntry) {
        super(enrichedCallingService, SipUtils.getAssertedIdentity(invite), infosCallHistoryEntry);
        createTerminatingDialogPath(invite);
    }

    @Override
    public int getSessionDirection() {
        // Direction is 1 for this side; OriginatingSharedMapSession returns 0.
        return 1;
    }

    @Override
    public void run() {
        try {
            // Send a 180 Ringing response
            logger.info("Initiate a new call shared map session {%s} as terminating", this);
            send180Ringing(getDialogPath().getInvite(), getDialogPath().getLocalTag());

            // Wait invitation answer
            int answer = waitInvitationAnswer();
            // A user rejection removes the session and notifies listeners, but no SIP response is
            // sent from this branch.
            if (answer == INVITATION_REJECTED) {
                logger.debug("Session has been rejected by user");

                // Close the session
                getImsService().removeSession(this);

                // Notify listeners
                handleSessionAborted(TERMINATION_BY_USER);
                return;

            } else if (answer == INVITATION_NOT_ANSWERED) {
                logger.debug("Session has been rejected on timeout");

                // Send response
                send486Busy(getDialogPath().getInvite(), getDialogPath().getLocalTag());

                // Close the session
                getImsService().removeSession(this);

                // Notify listeners
                handleSessionAborted(TERMINATION_BY_TIMEOUT);
                return;

            } else if (answer == INVITATION_CANCELED) {
                // A cancelled invitation gets no response, removal or notification from this
                // method; run() simply ends.
                logger.debug("Session has been canceled");

                // Do nothing here
                return;

            }

            SipRequest invite = getDialogPath().getInvite();
            byte[] remoteSdp = invite.getSdpContent().getBytes(StringUtils.UTF8);

            // Extract the remote host:port from the SDP offer
            SdpParser parser = new SdpParser(remoteSdp);
            // Only the first media description of the offer is used, and its protocol also sets
            // whether the MSRP manager works secured. An offer without one throws here and is
            // reported as SESSION_INITIATION_FAILED.
            MediaDescription mediaDesc = parser.getMediaDescriptions().elementAt(0);

            // Set secure option
            getMsrpMgr().setSecured(mediaDesc.protocol);

            // Set setup mode
            MsrpConstants.Setup remoteSetup = SdpUtils.extractSetupWithDefault(mediaDesc);
            logger.debug("Remote setup attribute is %s", remoteSetup);
            // The answer's setup mode is computed from the offer's, and it decides below whether
            // an MSRP session is prepared before the 200 OK.
            MsrpConstants.Setup mobileToMobileSetupAnswer = createSetupAnswer(remoteSetup);
            logger.debug("Local setup attribute is %s", mobileToMobileSetupAnswer);

            // Set local SDP part in the dialog path
            String sdp = generateSdp(mobileToMobileSetupAnswer);
            getDialogPath().setLocalContent(sdp);

            // Test if the session should be interrupted
            if (isInterrupted()) {
                logger.debug("Session has been interrupted: end of processing");
                return;
            }

            // Create the MSRP server session
            if (mobileToMobileSetupAnswer.isPassive()) {
                // Passive mode: client wait a connection
                MsrpSession session = getMsrpMgr().createMsrpSession(remoteSdp, this);
                // In passive mode the MSRP session is created now and opened on its own thread, so
                // waiting for the peer does not hold back the 200 OK below. An active answer
                // creates no MSRP session at this point.
                session.setFailureReportOption(isMsrpFailureReportRequired());
                session.setSuccessReportOption(false);

                // Open the connection
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            openMsrpSession(getMsrpMgr());
                        } catch (IOException e) {
                            // A failure here fails the session. run() still sends the 200 OK.
                            logger.error("Can't create the MSRP server session", e);
                            handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
                        }
                    }
                }.start();
            }

            // Test if the session should be interrupted
            if (isInterrupted()) {
                // This second check comes after the MSRP thread may already have started, and it
                // keeps an interrupted session from answering 200 OK.
                logger.debug("Session has been interrupted: end of processing");
                return;
            }

            // Send a 200 OK response
            logger.info("Send 200 OK");
            // The dialog is marked as established before the response is sent and the ACK awaited.
            SipResponse resp = create200OKResponse();

            // The signalisation is established
            getDialogPath().sigEstablished();

            // Send response and analyze the received response
            if (getImsService().getImsModule().getSipManager().sendSipMessageAndWait(resp).isSipAck()) {
                // ACK received
                handleAck(getMsrpMgr(), this, remoteSdp, mobileToMobileSetupAnswer, resp);
            } else {
                // No ACK received: error
                logger.debug("No ACK received for INVITE");
                // A reply that is not an ACK fails the session with SESSION_FAILED rather than an
                // initiation error.
                handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_FAILED));
            }

        } catch (Exception e) {
            // Any exception from parsing, SDP generation or sending ends here, after whatever
            // responses were already sent.
            logger.error("Session initiation has failed", e);

            // Unexpected error
            handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
        }
    }

}
