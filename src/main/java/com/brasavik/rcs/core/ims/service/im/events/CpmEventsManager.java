package com.brasavik.rcs.core.ims.service.im.events;

import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.protocol.sip.SipDialogPath;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.protocol.sip.SipTransactionContext;
import com.brasavik.rcs.core.ims.service.ImsEventManager;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.SessionAuthenticationAgent;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.IdGenerator;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * CpmEvent Manager (reception and sending of CPM one time events over SIP MESSAGE)
 *
 */
public final class CpmEventsManager extends ImsEventManager {
    /**
     * The logger
     */
    protected Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Serializes the document once, when the event is created. The queued or threaded send uses
     * that text even if the document changes later.
     */
    protected static class CpmEvent {
        final String contact;
        final String eventContent;
        final String eventMimeType;

        CpmEvent(String contact, CpmEventReportingDataDocument data) {
            this.contact = contact;
            this.eventContent = String.valueOf(data);
            this.eventMimeType = data.mimeType();
        }
    }

    /**
     * Constructor
     *
     * @param parent IMS service
     */
    public CpmEventsManager(ImsService parent) {
        // Activation follows the CPM setting read when the manager is built.
        super(parent, RcsSettings.getInstance().isImCPMEnabled());
    }

    /**
     * Is CPM event service
     *
     * @param requestMsg Received request from the Service Platform or another Device
     * @return Boolean
     */
    public final boolean isCpmEventService(SipRequest requestMsg) {
        return CpmEventUtils.isSupportedEventType(requestMsg.getContentType());
    }

    final boolean isValidCpmEventSender(String from) {
        return !StringUtils.isEmpty(from);
    }

    /**
     * Receive the event
     *
     * @param request Received request from the Service Platform or another Device
     */
    public final void receiveMessageOneTimeEvent(SipRequest request) {
        // Accept only supported event types while the manager is activated
        if (activated && CpmEventUtils.isSupportedEventType(request.getContentType())) {
            if (logger.isActivated()) {
                logger.debug("Receive CPM one time event message");
            }

            try {
                // Send a 200 OK response
                if (logger.isActivated()) {
                    logger.info("Send 200 OK");
                }
                SipResponse response = SipMessageFactory.createResponse(request, IdGenerator.getIdentifier(), 200);
                getImsModule().getSipManager().sendSipResponse(response);
            } catch (Exception e) {
                if (logger.isActivated()) {
                    logger.error("Can't send 200 OK response", e);
                }
                return;
            }

            CpmEventReportingDataDocument incomingMessage = CpmEventUtils.readEvent(request.getContent().getBytes(StringUtils.UTF8), request.getContentType());
            if (incomingMessage == null && logger.isActivated()) {
                // The request was already answered, so a null result is only logged.
                logger.warn("Not possible process CPM event from SIP Message");
            }
        } else {
            // Reached when the manager is not activated or the content type is unsupported. A
            // failure to send the 406 is only logged.
            try {
                // Return a 406 Not acceptable
                if (logger.isActivated()) {
                    logger.info("Send 406 NOT ACCEPTABLE");
                }
                SipResponse response = SipMessageFactory.createResponse(request, IdGenerator.getIdentifier(), 406);
                getImsModule().getSipManager().sendSipResponse(response);
            } catch (Exception e) {
                if (logger.isActivated()) {
                    logger.error("Can't send 406 NOT ACCEPTABLE response", e);
                }
            }
        }
    }

    final boolean exceedsOneTimeMessageLimit(CpmEventReportingDataDocument xml) {
        // The limit applies to the full serialized XML in characters, prolog and root included. A
        // 1301-character document is rejected by both send methods.
        return xml.size() > 1300;
    }

    /**
     * Background processing
     */
    public final void run() {
        if (logger.isActivated()) {
            logger.info("Start background processing");
        }
        // Blocks on the buffer; a null object ends the worker. A failed event is logged and the
        // loop moves on to the next one.
        for (;;) {
            // Get a queued event
            CpmEvent oneTimeEvent = (CpmEvent) buffer.getObject();
            if (oneTimeEvent == null) {
                // Nothing to do: exit the background processing
                break;
            }
            try {
            	 sendSipMessageOneTimeEvent(oneTimeEvent);
            } catch (Exception e) {
                // Unexpected error
                if (logger.isActivated()) {
                    logger.error("Unexpected exception", e);
                }
            }
        }
        if (logger.isActivated()) {
            logger.info("End of background processing");
        }
    }

    /**
     * Sends one MESSAGE; on 407 it retries once with proxy authorization. 200 and 202 count as
     * success, and anything else, including a second 407, is only logged. All exceptions are
     * caught here.
     */
    final void sendSipMessageOneTimeEvent(CpmEvent oneTimeEvent) {
        try {
            if (logger.isActivated()) {
                logger.debug("Send one time event: \n\t" + oneTimeEvent);
            }

            // Authentication agent
            SessionAuthenticationAgent authent = new SessionAuthenticationAgent(getImsModule());

            // A new Call-ID per event, so each one-time event is its own dialog.
            String callId = getImsModule().getSipManager().getSipStack().generateCallId();

            // The contact is used both as the target and as the remote URI.
            SipDialogPath dialogPath = SipDialogPath.createOriginatingDialogPath(
                    getImsModule().getSipManager().getSipStack(),
                    callId,
                    oneTimeEvent.contact,
                    ImsModule.IMS_USER_PROFILE.getPublicUri(),
                    oneTimeEvent.contact,
                    getImsModule().getSipManager().getSipStack().getServiceRoutePath());

            // Send MESSAGE request
            if (logger.isActivated()) {
                logger.info("Send first MESSAGE");
            }
            SipRequest msg = SipMessageFactory.createMessage(
                    dialogPath,
                    "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.systemmsg",
                    oneTimeEvent.eventMimeType,
                    oneTimeEvent.eventContent.getBytes(StringUtils.UTF8));
            SipTransactionContext ctx = getImsModule().getSipManager().sendSipMessageAndWait(msg);

            // Analyze the received response
            if (ctx.getStatusCode() == 407) {
                // 407 response received
                if (logger.isActivated()) {
                    logger.info("407 response received");
                }

                // Set the Authorization header
                authent.readProxyAuthenticateHeader(ctx.getSipResponse());

                // Increment the Cseq number of the dialog path
                dialogPath.incrementCseq();

                // Create second MESSAGE request
                if (logger.isActivated()) {
                    logger.info("Send second MESSAGE");
                }
                msg = SipMessageFactory.createMessage(
                        dialogPath,
                        "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.systemmsg",
                        oneTimeEvent.eventMimeType,
                        oneTimeEvent.eventContent.getBytes(StringUtils.UTF8));
                // The header must be set after the request is rebuilt, since the new request
                // carries no authorization yet.
                authent.setProxyAuthorizationHeader(msg);
                ctx = getImsModule().getSipManager().sendSipMessageAndWait(msg);

                // Analyze the received response
                if ((ctx.getStatusCode() == 200) || (ctx.getStatusCode() == 202)) {
                    // 200 OK response
                    if (logger.isActivated()) {
                        logger.info("20x OK response received");
                    }
                } else {
                    // Error
                    if (logger.isActivated()) {
                        logger.info("Sent CPM event report has failed: " + ctx.getStatusCode() + " response received");
                    }
                }
            } else if ((ctx.getStatusCode() == 200) || (ctx.getStatusCode() == 202)) {
                // 200 OK response
                if (logger.isActivated()) {
                    logger.info("20x OK response received");
                }
            } else {
                // Error
                if (logger.isActivated()) {
                    logger.info("Sent CPM event has failed: " + ctx.getStatusCode() + " response received");
                }
            }
        } catch (Exception e) {
            if (logger.isActivated()) {
                logger.error("Sent CPM event report has failed", e);
            }
        }
    }

    /**
     * Queues the document to be sent using a one-shot sip message
     *
     * @param to Recipient
     * @param document RCS Event message
     * @return true if the document was queued
     */
    public final boolean sendMessageOneTimeEvent(String to, CpmEventReportingDataDocument document) {
        // Oversized documents are refused before queuing, so nothing is sent for them.
        if (exceedsOneTimeMessageLimit(document)) {
        	return false;
        }

        CpmEvent oneTimeEvent = new CpmEvent(to, document);
        buffer.addObject(oneTimeEvent);
        return true;
    }
    
    /**
     * Sends the document using a one-shot sip message immediately
     *
     * @param to Recipient
     * @param xml RCS Event message
     * @return true if the sending was started
     */
    public final boolean sendMessageOneTimeEventImmediately(String to, CpmEventReportingDataDocument xml) {
        if (exceedsOneTimeMessageLimit(xml)) {
        	return false;
        }

        final CpmEvent event = new CpmEvent(to, xml);

        /* Sends the SIP MESSAGE request in a separate thread */
        new Thread() {
            public void run() {
                sendSipMessageOneTimeEvent(event);
            }
        }.start();

        return true;
    }

    /**
     * Terminate manager
     */
    public final void terminate() {
        if (logger.isActivated()) {
            logger.info("Terminate the CPM events manager");
        }
        super.terminate();
    }
}
