/*
 * Answers an incoming INVITE for a bidirectional CPM event session. run first requires an
 * activated CpmEventsManager and a sender it accepts; otherwise it sends 403 and drops the
 * session. It then parses the INVITE SDP and rejects with 488 when there are no accepted wrapped
 * types. Otherwise it accepts, derives its setup role from the remote one and builds the answer
 * SDP. In the passive role it starts an MSRP server on a background thread, then sends 200 OK and
 * waits for the ACK. After an ACK it passes the MSRP manager, the remote SDP and the setup role to
 * handleAck; a missing ACK or any exception goes to handleError.
 */
package com.brasavik.rcs.core.ims.service.im.events;

import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.MediaDescription;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.SdpParser;
import com.brasavik.rcs.core.ims.protocol.sip.SipException;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.protocol.sip.SipTransactionContext;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.utils.StringUtils;

import java.io.IOException;
import java.util.Vector;

public class TerminatingCpmEventsBidirectionalSession extends CpmEventsBidirectionalSession {

    /**
     * Constructor
     * 
     * @param parent Parent IMS service
     * @param invite Initial INVITE request
     */
    public TerminatingCpmEventsBidirectionalSession(ImsService parent, SipRequest invite) {
        // The remote contact is the INVITE's asserted identity. The accepted types are computed
        // from the INVITE by CpmEventUtils, and run checks them for null or empty.
        super(parent, SipUtils.getAssertedIdentity(invite), CpmEventUtils.getSupportedAcceptWrappedTypes(invite));
    }

    @Override
    public SipRequest createInvite() throws SipException {
        // The answering side never builds an INVITE.
        return null;
    }

    @Override
    public int getSessionDirection() {
        // 1 marks the terminating side; the originating sessions return 0.
        return 1;
    }

    @Override
    public void run() {
        try {
            CpmEventsManager cpmEventsManager = getCpmEventsManager();
            // Both checks must pass; failing either one leads to the 403 branch at the end.
            if (cpmEventsManager.isActivated()
                    && cpmEventsManager.isValidCpmEventSender(getRemoteContact())) {
                // Extract SDP part and parse it
                byte[] content = getDialogPath().getInvite()
                        .getSdpContent()
                        .getBytes(StringUtils.UTF8);
                // The raw INVITE SDP, decoded as UTF-8, is also used later to create the MSRP
                // session and is passed to handleAck.
                SdpParser parser = new SdpParser(content);
                Vector<MediaDescription> media = parser.getMediaDescriptions();
                // Only the first media description is used. An SDP with no media lines makes
                // elementAt throw ArrayIndexOutOfBoundsException, which the outer catch turns into
                // SESSION_INITIATION_FAILED.
                MediaDescription mediaDesc = media.elementAt(0);

                // Check if there is a supported type
                if (wrappedTypes == null || wrappedTypes.length == 0) {
                    // Supported type not found
                    logger.info("Send 488 Media Type Not Acceptable Here");
                    // The 488 path closes media and removes the session, then returns without
                    // calling handleError, so listeners are not notified.
                    SipResponse resp = SipMessageFactory.createResponse(getDialogPath().getInvite(),
                            getDialogPath().getLocalTag(), 488, "Media Type Not Acceptable Here");

                    // Send response
                    getImsService().getImsModule().getSipManager().sendSipResponse(resp);

                    // Close the media session
                    closeMediaSession();

                    // Remove the current session
                    getImsService().removeSession(this);
                    return;
                }

                logger.info("Initiate a new Bidirectional event session {%s} as terminating", this);

                // Accept the session
                acceptSession();

                // Extract the setup attribute
                MsrpConstants.Setup remoteSetup = SdpUtils.extractSetupWithDefault(mediaDesc);
                // The remote setup is read before acceptSession's effects are used, and the local
                // role is derived from it; it decides whether this side listens below.
                logger.debug("Remote setup attribute is %s", remoteSetup);

                // Set the local setup attribute
                MsrpConstants.Setup localSetup = createSetupAnswer(remoteSetup);
                logger.debug("Local setup attribute is %s", localSetup);

                // Generate SDP response
                String sdp = generateSdp(localSetup, 0, wrappedTypes);
                // Stored before the interruption checks; the same SDP string becomes the body of
                // the 200 OK.
                getDialogPath().setLocalContent(sdp);

                // Test if the session is interrupted
                if (isInterrupted()) {
                    // An interrupted session returns here with no response and no cleanup in this
                    // method.
                    logger.debug("Session has been interrupted: end of processing");
                    return;
                }

                // Only the passive role creates and opens the MSRP session here. In the active
                // role nothing is opened in this method, and localSetup is passed to handleAck.
                if (localSetup.isPassive()) {
                    // Create the MSRP session
                    MsrpSession session = this.getMsrpMgr().createMsrpSession(content, this);
                    session.setFailureReportOption(isMsrpFailureReportRequired());
                    session.setSuccessReportOption(false);

                    // Open the MSRP session in background
                    Thread thread = new Thread() {
                        public void run() {
                            try {
                                // Open the MSRP session
                                getMsrpMgr().openMsrpSession();
                            } catch (IOException e) {
                                logger.error("Can't create the MSRP server session", e);
                                // Runs on the background thread, so this handleError can run while
                                // the main thread is still waiting for the ACK.
                                handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
                            }
                        };
                    };
                    // Opened on its own thread so the 200 OK below is not held up. An open failure
                    // fails the session.
                    thread.start();
                }

                // Test if the session is interrupted
                if (isInterrupted()) {
                    // Checked a second time because the MSRP server may already be starting; an
                    // interruption still prevents the 200 OK.
                    logger.debug("Session has been interrupted: end of processing");
                    return;
                }

                // Send response
                logger.info("Send 200 OK");
                // The 200 OK carries the CPM feature tags and the answer SDP. The dialog is marked
                // established before sending, and sendSipMessageAndWait blocks until the
                // transaction result is known.
                SipResponse resp = SipMessageFactory.create200OkInviteResponse(getDialogPath(),
                        getFeatureTags(), sdp);

                // The signalisation is established
                getDialogPath().sigEstablished();

                // Send response
                SipTransactionContext ctx = getImsService().getImsModule().getSipManager().sendSipMessageAndWait(resp);

                // Analyze the received response
                if (ctx.isSipAck()) {
                    // ACK received
                    handleAck(getMsrpMgr(), this, content, localSetup, resp);
                } else {
                    // No ACK received: error
                    logger.debug("No ACK received for INVITE");

                    // Session failed
                    handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_FAILED));
                }
            } else {
                // A refused sender or an inactive manager gets 403 with the given warning text.
                // The session is then closed and removed without notifying listeners.
                logger.debug("Send 403 forbidden. Service not authorised.");
                send403Forbidden(getDialogPath().getInvite(), getDialogPath().getLocalTag(),
                        "127 Service not authorised");

                // Close the media session
                closeMediaSession();

                // Remove the current session
                getImsService().removeSession(this);
            }
        } catch (Exception e) {
            // Parse errors, SIP send failures and errors from handleAck all end here as
            // SESSION_INITIATION_FAILED.
            logger.error("Session initiation has failed", e);

            // Unexpected error
            handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
        }
    }
}
