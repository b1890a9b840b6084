/*
 * Opens an outgoing bidirectional CPM event session to a phone number. run offers setup actpass
 * with size 0 and the parent's wrappedTypes, stores that SDP in the dialog path, then builds,
 * authorizes and sends the INVITE. Any exception there ends in handleError with
 * SESSION_INITIATION_FAILED. Once the remote SDP is in the dialog path, prepareMediaSession
 * creates the MSRP client session from it, and startMediaSession opens the connection through the
 * same MsrpManager.
 */
package com.brasavik.rcs.core.ims.service.im.events;

import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sip.SipException;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;

public class OriginatingCpmEventsBidirectionalSession extends CpmEventsBidirectionalSession {
    /**
     * Constructor
     * 
     * @param parent Parent IMS service
     * @param number Remote number
     */
    public OriginatingCpmEventsBidirectionalSession(ImsService parent, String number) {
        // The number is turned into a SIP URI, and the full supported event list is offered as the
        // accepted types.
        super(parent, SipUtils.formatNumberToSipUri(number), CpmEventUtils.SUPPORTED_EVENTS);
    }

    @Override
    public SipRequest createInvite() throws SipException {
        return SipMessageFactory.createInvite(getDialogPath(), getFeatureTags(), getDialogPath()
                .getLocalContent(), getPreferredServiceHeader());
    }

    @Override
    public MsrpConstants.Setup createSetupOffer() {
        // Offering actpass lets the answerer choose which side opens the MSRP connection.
        return MsrpConstants.Setup.ACTPASS;
    }

    @Override
    public int getSessionDirection() {
        // 0 marks the originating side; the terminating sessions return 1.
        return 0;
    }

    @Override
    public void prepareMediaSession() throws Exception {
        // Parse the remote SDP part
        String remoteSdp = getDialogPath().getRemoteContent();
        // The remote SDP must already be stored in the dialog path. A null value throws
        // NullPointerException here, which reaches the caller.
        byte[] remoteSdpByte = remoteSdp.getBytes();

        // Create the MSRP client session
        MsrpSession session = this.getMsrpMgr().createMsrpSession(remoteSdpByte, this);
        session.setFailureReportOption(isMsrpFailureReportRequired());
        // Only MSRP failure reports are requested.
        session.setSuccessReportOption(false);
    }

    @Override
    public void run() {
        try {
            // Set setup mode
            if (logger.isActivated()) {
                logger.info("Initiate a new CPM Bidirectional event session {%s} as originating", this);
            }
            MsrpConstants.Setup localSetup = createSetupOffer();
            if (logger.isActivated()) {
                logger.debug("Local setup attribute is " + localSetup);
            }

            // Set the local SDP part in the dialog path
            String sdp = generateSdp(localSetup, 0, wrappedTypes);
            // Must be stored before createInvite, which reads it back from the dialog path as the
            // INVITE body.
            getDialogPath().setLocalContent(sdp);

            // Create INVITE request
            SipRequest invite = createInvite();

            // Set the Authorization header
            getAuthenticationAgent().setAuthorizationHeader(invite);

            // Set the INVITE request in the dialog path
            getDialogPath().setInvite(invite);

            // Send INVITE request
            sendInvite(invite);

        } catch (Exception e) {
            if (logger.isActivated()) {
                // Errors from SDP generation, INVITE creation, authorization or sending all end up
                // here.
                logger.error("Session initiation has failed", e);
            }

            // Unexpected error
            handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
        }
    }

    @Override
    public void startMediaSession() throws Exception {
        // Open the connection with the remote MSRP server
        getMsrpMgr().openMsrpSession();
    }
}
