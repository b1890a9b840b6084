/*
 * Drives the caller side of a shared map session: at construction the participant number becomes a
 * SIP URI and an originating dialog path is built. run() composes the SDP offer with a
 * mobile-to-mobile setup mode, then builds and authorizes the INVITE, keeps it in the dialog path
 * and sends it. Once the answer is in the dialog path, prepareMediaSession builds the MSRP session
 * from the remote SDP and startMediaSession opens it.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.map;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;

public class OriginatingSharedMapSession extends SharedMapSession {

    public OriginatingSharedMapSession(EnrichedCallingService enrichedCallingService, String participant, EnrichedCallLog.LogEntry infosCallHistoryEntry) {
        super(enrichedCallingService, SipUtils.formatNumberToSipUri(participant), infosCallHistoryEntry);
        createOriginatingDialogPath();
    }

    @Override
    public int getSessionDirection() {
        // Direction is 0 for this side; TerminatingSharedMapSession returns 1.
        return 0;
    }

    @Override
    public void prepareMediaSession() throws Exception {
        // Reads the peer's SDP from the dialog path's remote content, which must already be set
        // when this runs.
        byte[] remoteSdp = getDialogPath().getRemoteContent().getBytes();
        MsrpSession session = getMsrpMgr().createMsrpSession(remoteSdp, this);
        // Failure reports follow the session's setting, while success reports are always turned
        // off.
        session.setFailureReportOption(isMsrpFailureReportRequired());
        session.setSuccessReportOption(false);
    }

    @Override
    public void run() {
        try {
            // Create and send INVITE request
            logger.info("Initiate a new call shared map session {%s} as originating", this);

            // Set setup mode
            MsrpConstants.Setup mobileToMobileSetupOffer = createMobileToMobileSetupOffer();
            logger.debug("Local setup attribute is %s", mobileToMobileSetupOffer);

            /* Set local SDP part in the dialog path */
            String sdp = generateSdp(mobileToMobileSetupOffer);
            getDialogPath().setLocalContent(sdp);

            // Create INVITE request
            if (logger.isActivated()) {
                logger.info("Send INVITE");
            }
            SipRequest invite = createInvite();

            // Set the Authorization header
            getAuthenticationAgent().setAuthorizationHeader(invite);

            // Save the INVITE request in the dialog path
            getDialogPath().setInvite(invite);

            // Send INVITE request
            sendInvite(invite);
        } catch (Exception e) {
            // Any exception in the steps above, from SDP generation to sending, ends up here and
            // is reported as SESSION_INITIATION_FAILED with the exception message.
            if (logger.isActivated()) {
                logger.error("Session initiation has failed", e);
            }
            // Unexpected error
            handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
        }
    }

    @Override
    public void startMediaSession() throws Exception {
        openMsrpSession(getMsrpMgr());
    }

}
