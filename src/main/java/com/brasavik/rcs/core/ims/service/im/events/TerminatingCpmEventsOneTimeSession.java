/*
 * Answers an incoming INVITE for a one-time CPM event session and passes received event documents
 * to listeners. run checks activation and the sender (403 otherwise), then parses the offer. It
 * reads the file-selector:size value and keeps only the supported event types listed in
 * accept-wrapped-types, sending 488 when none match. It then accepts, derives its setup role and
 * answers recvonly with the offered size and the matched types. In the passive role it opens an
 * MSRP server on a background thread before sending 200 OK and waiting for the ACK. Incoming MSRP
 * content reaches msrpDataReceived, which parses it into a document and hands it to every
 * listener.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TerminatingCpmEventsOneTimeSession extends CpmEventsReportingSession {

    /**
     * Constructor
     * 
     * @param parent Parent IMS service
     * @param invite Initial INVITE request
     */
    public TerminatingCpmEventsOneTimeSession(ImsService parent, SipRequest invite) {
        // Only the asserted identity is taken from the INVITE; the accepted types are worked out
        // later in run.
        super(parent, SipUtils.getAssertedIdentity(invite));
    }

    @Override
    public SipRequest createInvite() throws SipException {
        // The answering side never builds an INVITE.
        return null;
    }

    @Override
    public String getDirection() {
        // This side only receives, matching the originating one-time session's sendonly offer.
        return "recvonly";
    }

    @Override
    public int getSessionDirection() {
        // 1 marks the terminating side.
        return 1;
    }

    @Override
    public void msrpDataReceived(String msgId, byte[] data, String mimeType) {
        // The parent hook is empty.
        super.msrpDataReceived(msgId, data, mimeType);

        // Check data
        if (data == null || data.length == 0) {
            // By-pass empty data
            if (logger.isActivated()) {
                logger.debug("By-pass received empty data");
            }
            // Null or empty payloads are dropped before parsing, and no listener is called.
            return;
        }

        // readEvent gets the MIME type reported by MSRP. A null result means unsupported content,
        // which is logged and dropped.
        CpmEventReportingDataDocument document = CpmEventUtils.readEvent(data, mimeType);
        if (document != null) {
            // Notify session listeners
            for (int i = 0; i < getListeners().size(); i++) {
                // Every listener gets the same message ID and document instance.
                getListeners().get(i).handleEventReceived(msgId, document);
            }
        } else {
            if (logger.isActivated()) {
                logger.debug("Not supported content " + mimeType + " in CPM event session");
            }
        }
    }

    @Override
    public void run() {
        try {
            CpmEventsManager cpmEventsManager = getCpmEventsManager();
            if (cpmEventsManager.isActivated()
                    && cpmEventsManager.isValidCpmEventSender(getRemoteContact())) {
                // Extract SDP part and parse it
                byte[] content = getDialogPath().getInvite()
                        .getSdpContent()
                        .getBytes(StringUtils.UTF8);
                SdpParser parser = new SdpParser(content);
                Vector<MediaDescription> media = parser.getMediaDescriptions();
                // Only the first media description is used; an SDP with no media lines throws
                // ArrayIndexOutOfBoundsException. The file-selector:size value below must be
                // numeric: a value such as "12a" makes Integer.parseInt throw
                // NumberFormatException, which the outer catch turns into
                // SESSION_INITIATION_FAILED.
                MediaDescription mediaDesc = media.elementAt(0);

                // Extract expected size
                int expectedSize = Integer.parseInt(mediaDesc.getMediaAttribute("file-selector:size")
                        .getValue());

                // Extract accept-wrapped-types attribute
                List<String> wrappedTypes = new ArrayList<String>();
                // Keeps only the supported event types that appear in the offer's
                // accept-wrapped-types. For example, an offer listing one supported type and one
                // unknown type leaves a single type, and only that type goes into the answer.
                for (String event : CpmEventUtils.SUPPORTED_EVENTS) {
                    if (SdpUtils.attributeContains(mediaDesc, "accept-wrapped-types", event, true)) {
                        wrappedTypes.add(event);
                    }
                }

                // Check if there is a supported type
                if (wrappedTypes.isEmpty()) {
                    // Supported type not found
                    logger.info("Send 488 Media Type Not Acceptable Here");
                    // The 488 path closes media and removes the session, then returns without
                    // calling handleError, so listeners are not told.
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

                logger.info("Initiate a new One-Time event session {%s} as terminating", this);

                // Accept the session
                acceptSession();

                // Extract the setup attribute
                MsrpConstants.Setup remoteSetup = SdpUtils.extractSetupWithDefault(mediaDesc);
                logger.debug("Remote setup attribute is %s", remoteSetup);

                // Set the local setup attribute
                MsrpConstants.Setup localSetup = createSetupAnswer(remoteSetup);
                // The remote setup is read from the first media description, and the local role
                // derived from it decides below whether this side opens an MSRP server.
                logger.debug("Local setup attribute is %s", localSetup);

                // Generate SDP response
                String sdp = generateSdp(localSetup, expectedSize, wrappedTypes.toArray(new String[wrappedTypes.size()]));
                // The answer echoes the offered size and the matched types in the recvonly
                // direction. The same string becomes the 200 OK body.
                getDialogPath().setLocalContent(sdp);

                // Test if the session is interrupted
                if (isInterrupted()) {
                    // An interrupted session returns with no response and no cleanup here.
                    logger.debug("Session has been interrupted: end of processing");
                    return;
                }

                // Only the passive role creates and opens the MSRP session here. The active role
                // leaves it to handleAck, which receives localSetup.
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
                                // Runs on the background thread, so it can run while the main
                                // thread is still waiting for the ACK.
                                handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
                            }
                        };
                    };
                    // Started before the 200 OK is sent, so the 200 OK is not delayed by opening
                    // the MSRP session.
                    thread.start();
                }

                // Test if the session is interrupted
                if (isInterrupted()) {
                    // Checked again so an interruption during server start-up still prevents the
                    // 200 OK.
                    logger.debug("Session has been interrupted: end of processing");
                    return;
                }

                // Send response
                logger.info("Send 200 OK");
                // The dialog is marked established before the 200 OK goes out, and
                // sendSipMessageAndWait blocks until an ACK arrives or the transaction ends
                // without one.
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
                // A refused sender or an inactive manager gets 403 with the warning text. The
                // session is closed and removed without notifying listeners.
                logger.debug("Send 403 forbidden. Service not authorised.");
                send403Forbidden(getDialogPath().getInvite(), getDialogPath().getLocalTag(),
                        "127 Service not authorised");

                // Close the media session
                closeMediaSession();

                // Remove the current session
                getImsService().removeSession(this);
            }
        } catch (Exception e) {
            // Malformed SDP, a bad size value, SIP send failures and errors from handleAck all end
            // here as SESSION_INITIATION_FAILED.
            logger.error("Session initiation has failed", e);

            // Unexpected error
            handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
        }
    }
}
