/*
 * Starts a shared sketch session from the local side. The constructor builds an originating dialog
 * path, and run() offers an MSRP setup role, stores the local SDP and sends an authorized INVITE.
 * After the remote SDP is stored in the dialog path, prepareMediaSession creates the MSRP session
 * from it, and startMediaSession then opens it.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.sketch;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;

/**
 * Originating Call Shared Sketch session.
 * 
 */
public class OriginatingSharedSketchSession extends SharedSketchSession {

    /**
     * Constructor.
     * 
     * @param imsService IMS service.
     * @param contact Contact Id.
     * @param callInfo Call log entry.
     */
    public OriginatingSharedSketchSession(EnrichedCallingService imsService, String contact,
            final EnrichedCallLog.LogEntry callInfo) {
        // The plain contact is turned into a SIP URI before the base class keeps it.
        super(imsService, SipUtils.formatNumberToSipUri(contact), callInfo);

        // The dialog path exists from construction on, so run() and the media methods can rely on
        // getDialogPath().
        createOriginatingDialogPath();
    }

    /**
     * Returns session direction.
     * 
     * @return Session direction.
     */
    @Override
    public int getSessionDirection() {
        // 0 marks the originating direction; the terminating session returns 1.
        return 0;
    }

    @Override
    public void prepareMediaSession() throws Exception {
        // Reads the remote side's SDP, so this fails if it is called before the remote content is
        // stored in the dialog path.
        byte[] remoteSdp = getDialogPath().getRemoteContent().getBytes();
        MsrpSession session = getMsrpMgr().createMsrpSession(remoteSdp, this);
        session.setFailureReportOption(isMsrpFailureReportRequired());
        // Failure reports follow the session setting, while success reports are always turned off.
        session.setSuccessReportOption(false);
    }

    /**
     * Background processing.
     */
    @Override
    public void run() {
        try {
            logger.info("Initiate a new call shared sketch session {%s} as originating", this);

            MsrpConstants.Setup localSetup = createMobileToMobileSetupOffer();

            logger.debug("Local setup attribute is %s", localSetup);

            // Set the local SDP part in the dialog path
            String sdp = generateSdp(localSetup);
            getDialogPath().setLocalContent(sdp);

            // Create INVITE request
            logger.info("Send INVITE");

            SipRequest invite = createInvite();

            // Set the Authorization header
            getAuthenticationAgent().setAuthorizationHeader(invite);

            // Set the INVITE request
            getDialogPath().setInvite(invite);

            // Send INVITE request
            sendInvite(invite);
        } catch (Exception e) {
            // Any exception while building or sending the INVITE ends up here and is reported as
            // SESSION_INITIATION_FAILED with its message; nothing is rethrown to the caller.
            logger.error("Session initiation has failed", e);

            // Unexpected error
            handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
        }
    }

    @Override
    public void startMediaSession() throws Exception {
        openMsrpSession(getMsrpMgr());
    }
}
