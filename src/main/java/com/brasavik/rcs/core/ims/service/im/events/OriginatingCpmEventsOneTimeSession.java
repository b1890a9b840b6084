/*
 * Sends a single CPM event document to a phone number over a send-only MSRP session. run offers
 * setup actpass with the document's size and only its MIME type, then sends the INVITE. After the
 * answer, prepareMediaSession creates the MSRP client from the remote SDP and startMediaSession
 * opens it. When the inherited openMsrpSession(MsrpManager, int...) hook runs, the override sends
 * the document with a new message ID. When msrpDataTransfered reports the transfer, the session
 * terminates itself, closes media and removes itself from the IMS service, so each instance
 * carries one document.
 */
package com.brasavik.rcs.core.ims.service.im.events;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpManager;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sip.SipException;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.utils.IdGenerator;

import java.io.IOException;

public class OriginatingCpmEventsOneTimeSession extends CpmEventsReportingSession {

    //Document to send
    private CpmEventReportingDataDocument event;

    /**
     * Constructor
     * 
     * @param parent Parent IMS service
     * @param number Remote number
     */
    public OriginatingCpmEventsOneTimeSession(ImsService parent, String number,
            @NonNull CpmEventReportingDataDocument event) {
        // The document is marked non-null. Its size and MIME type shape the SDP offer, and its
        // text is what gets sent.
        super(parent, SipUtils.formatNumberToSipUri(number));
        this.event = event;
    }

    @Override
    public SipRequest createInvite() throws SipException {
        return SipMessageFactory.createInvite(getDialogPath(), getFeatureTags(), getDialogPath()
                .getLocalContent(), getPreferredServiceHeader());
    }

    @Override
    public MsrpConstants.Setup createSetupOffer() {
        return MsrpConstants.Setup.ACTPASS;
    }

    @Override
    public String getDirection() {
        // This side only sends; the terminating one-time session answers recvonly.
        return "sendonly";
    }

    @Override
    public int getSessionDirection() {
        return 0;
    }

    @Override
    public void msrpDataTransfered(String msgId) {
        super.msrpDataTransfered(msgId);

        // This callback means the document went out, so the session ends with a user-termination
        // reason rather than a system one. It then closes media and deregisters itself.
        logger.info("Data transferred");

        // Terminate session
        terminateSession(TERMINATION_BY_USER);

        // close media session
        closeMediaSession();

        // Remove the current session
        getImsService().removeSession(this);
    }

    @Override
    protected void openMsrpSession(MsrpManager msrp, int... port) throws IOException {
        // The parent opens the connection first. If that throws IOException, the event is not
        // sent. A failure inside sendEventMessage is only logged there.
        super.openMsrpSession(msrp, port);

        if (logger.isActivated()) {
            logger.debug("Media session opened!");
        }

        // Send event
        sendEventMessage(IdGenerator.generateMessageID(), event);
    }

    @Override
    public void prepareMediaSession() throws Exception {
        // Parse the remote SDP part
        String remoteSdp = getDialogPath().getRemoteContent();
        byte[] remoteSdpByte = remoteSdp.getBytes();

        // Create the MSRP client session
        MsrpSession session = this.getMsrpMgr().createMsrpSession(remoteSdpByte, this);
        // Only MSRP failure reports are requested, matching the other event sessions.
        session.setFailureReportOption(isMsrpFailureReportRequired());
        session.setSuccessReportOption(false);
    }

    @Override
    public void run() {
        try {
            // Set setup mode
            logger.info("Initiate a new CPM One-Time event session {%s} as originating", this);
            MsrpConstants.Setup localSetup = createSetupOffer();
            logger.debug("Local setup attribute is %s", localSetup);

            // Set the local SDP part in the dialog path
            String sdp = generateSdp(localSetup, event.size(), event.mimeType());
            // The offer carries exactly event.size() and event.mimeType() as its only accepted
            // type, so the answer can cover only this one document.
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
            // Any failure before the INVITE is sent ends in handleError with
            // SESSION_INITIATION_FAILED.
            if (logger.isActivated()) {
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
