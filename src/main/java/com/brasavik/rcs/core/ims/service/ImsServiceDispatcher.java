/*
 * Routes received SIP requests to the IMS services on a thread of their own. postSipRequest puts
 * each request in a first-in, first-out queue, and run takes them off in arrival order and passes
 * each to dispatch. dispatch sends OPTIONS to the capability service and looks up other requests'
 * sessions by Call-ID across all services. New INVITE, MESSAGE and NOTIFY requests go to a service
 * chosen from their feature tags, content or Event header. terminate closes the queue, and run
 * ends once it has drained.
 */
package com.brasavik.rcs.core.ims.service;

import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.FeatureTags;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.sip.SipInterface;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.presence.pidf.PidfDocument;
import com.brasavik.rcs.core.ims.service.terms.TermsConditionsService;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * Dispatcher of the received requests to the IMS services, on its own thread so that the SIP
 * stack is never blocked by a service: requests in a dialog go to its session, new ones to the
 * service that their feature tags (or content) name
 */
@SuppressWarnings("rawtypes")
public class ImsServiceDispatcher extends Thread {

    private final Logger logger = Logger.getLogger(ImsServiceDispatcher.class.getSimpleName());

    private final ImsModule imsModule;

    /**
     * This is the same queue type the event managers use, so addObject after close drops the
     * request without any error.
     */
    private final ImsEventManager.FifoBuffer buffer = new ImsEventManager.FifoBuffer();

    /**
     * Constructor
     *
     * @param imsModule IMS module
     */
    public ImsServiceDispatcher(ImsModule imsModule) {
        super("ImsServiceDispatcher");
        this.imsModule = imsModule;
    }

    /**
     * Queues a received request
     *
     * @param request Request
     */
    public void postSipRequest(SipRequest request) {
        // Returns at once; the request is handled later on run's thread, so the caller never waits
        // for a service.
        buffer.addObject(request);
    }

    /**
     * Ends the dispatch once the queue is empty
     */
    public void terminate() {
        // Requests already queued are still dispatched before run returns; requests posted after
        // this are dropped by the closed buffer.
        buffer.close();
    }

    @Override
    public void run() {
        while (true) {
            SipRequest request = (SipRequest) buffer.getObject();
            // getObject returns null only when the queue is closed and empty or the wait was
            // interrupted; either way the thread ends.
            if (request == null) {
                break;
            }
            // Catching here keeps one failing request from ending the loop; the sender gets a 500
            // instead.
            try {
                dispatch(request);
            } catch (Exception e) {
                logger.error("Can't dispatch the request " + request.getMethod(), e);
                sendResponse(request, 500);
            }
        }
    }

    private void dispatch(SipRequest request) {
        String method = request.getMethod();
        logger.debug("Dispatch " + method + " " + request.getCallId());
        // OPTIONS is checked before the session lookup, so it reaches the capability service even
        // inside a dialog.
        if ("OPTIONS".equals(method)) {
            imsModule.getCapabilityService().receiveCapabilityRequest(request);
            return;
        }
        // A single lookup serves every method below. findSession returns the first match in the
        // order getImsServices gives.
        ImsServiceSession session = findSession(request.getCallId());
        // An INVITE whose Call-ID matches a session is a re-INVITE (a session refresh); any other
        // INVITE is a new invitation.
        if ("INVITE".equals(method)) {
            if (session != null) {
                session.receiveReInvite(request);
            } else {
                dispatchInvitation(request);
            }
        } else if ("BYE".equals(method) || "CANCEL".equals(method) || "UPDATE".equals(method)) {
            // BYE, CANCEL or UPDATE for an unknown dialog gets 481 (Call/Transaction Does Not
            // Exist).
            if (session == null) {
                sendResponse(request, 481);
            } else if ("BYE".equals(method)) {
                session.receiveBye(request);
            } else if ("CANCEL".equals(method)) {
                session.receiveCancel(request);
            } else {
                session.receiveUpdate(request);
            }
        } else if ("MESSAGE".equals(method)) {
            dispatchMessage(request);
        } else if ("NOTIFY".equals(method)) {
            dispatchNotification(request);
        } else {
            // Methods not listed above get 405 (Method Not Allowed).
            sendResponse(request, 405);
        }
    }

    /**
     * A null Call-ID finds no session, since getSessionByCallId compares the dialog's Call-ID with
     * equals.
     */
    private ImsServiceSession findSession(String callId) {
        for (ImsService service : imsModule.getImsServices()) {
            ImsServiceSession session = service.getSessionByCallId(callId);
            if (session != null) {
                return session;
            }
        }
        return null;
    }

    private static boolean hasTag(SipRequest request, String tag) {
        return SipUtils.isFeatureTagPresent(request, tag);
    }

    /**
     * The first matching branch wins, so order decides which service gets an INVITE with several
     * tags. An INVITE with both ICSI_MMTEL and FEATURE_OMA_IM goes to the IP call service, never
     * to messaging.
     */
    private void dispatchInvitation(SipRequest invite) {
        EnrichedCallingService ec = imsModule.getEnrichedCallingService();
        if (hasTag(invite, FeatureTags.IARI_CALL_COMPOSER_PRECRANE)) {
            ec.receivePreCraneCallComposerInvitation(invite);
        } else if (hasTag(invite, FeatureTags.IARI_CALL_UNANSWERED_PRECRANE)) {
            ec.receivePreCraneCallUnansweredInvitation(invite);
        } else if (hasTag(invite, FeatureTags.IARI_SHARED_MAP_PRECRANE)) {
            ec.receivePreCraneCallSharedMapInvitation(invite);
        } else if (hasTag(invite, FeatureTags.IARI_SHARED_SKETCH_PRECRANE)) {
            ec.receivePreCraneCallSharedSketchInvitation(invite);
        } else if (hasTag(invite, FeatureTags.ICSI_CALL_COMPOSER)) {
            ec.receiveCallComposerInvitation(invite);
        } else if (hasTag(invite, FeatureTags.ICSI_CALL_UNANSWERED)) {
            ec.receiveCallUnansweredInvitation(invite);
        } else if (hasTag(invite, FeatureTags.ICSI_SHARED_MAP)) {
            ec.receiveCallSharedMapInvitation(invite);
        } else if (hasTag(invite, FeatureTags.ICSI_SHARED_SKETCH)) {
            ec.receiveCallSharedSketchInvitation(invite);
        } else if (hasTag(invite, FeatureTags.ICSI_MMTEL)) {
            imsModule.getIPCallService().receiveInvitation(invite);
        } else if (isChatOrFileTransfer(invite)) {
            imsModule.getInstantMessagingService().receiveInvitation(invite);
        } else if (hasTag(invite, FeatureTags.IARI_IMAGE_SHARE) || hasTag(invite, FeatureTags.FEATURE_3GPP_CS_VOICE)
                || hasTag(invite, FeatureTags.IARI_GEOLOC_PUSH)) {
            imsModule.getRichcallService().receiveInvitation(invite);
        } else if (hasTag(invite, FeatureTags.ICSI_EXTENSION) || hasTag(invite, FeatureTags.IARI_EXTENSION_PREFIX)) {
            imsModule.getSipService().receiveInvitation(invite);
        } else {
            logger.info("Unknown service: reject the invitation");
            // 606 (Not Acceptable) when no tag names a known service.
            sendResponse(invite, 606);
        }
    }

    private static boolean isChatOrFileTransfer(SipRequest request) {
        return hasTag(request, FeatureTags.FEATURE_OMA_IM) || hasTag(request, FeatureTags.ICSI_CPM_SESSION)
                || hasTag(request, FeatureTags.ICSI_CPM_FILETRANSFER) || hasTag(request, FeatureTags.ICSI_CPM_LARGEMSG)
                || hasTag(request, FeatureTags.IARI_FT) || hasTag(request, FeatureTags.IARI_FT_HTTP);
    }

    /**
     * Checked in turn: a terms request, then IMDN (only when the enriched calling service has an
     * IMDN manager), then extension tags. Anything left goes to instant messaging, so this method
     * never rejects a MESSAGE itself.
     */
    private void dispatchMessage(SipRequest message) {
        EnrichedCallingService ec = imsModule.getEnrichedCallingService();
        if (TermsConditionsService.isTermsRequest(message)) {
            imsModule.getTermsConditionsService().receiveMessage(message);
        } else if (ec.getImdnManager() != null && ec.getImdnManager().isImdnService(message)) {
            ec.receiveDeliveryStatus(message);
        } else if (hasTag(message, FeatureTags.ICSI_EXTENSION) || hasTag(message, FeatureTags.IARI_EXTENSION_PREFIX)) {
            imsModule.getSipService().receiveMessage(message);
        } else {
            imsModule.getInstantMessagingService().receiveMessage(message);
        }
    }

    private void dispatchNotification(SipRequest notify) {
        String event = notify.getHeader("Event");
        // Only an Event value starting with "presence" after trimming, together with PIDF content,
        // is handled here. Every other NOTIFY goes to the instant messaging service.
        if (event != null && event.trim().startsWith("presence")
                && MimeManager.contains(notify.getContentType(), "application/pidf+xml")) {
            // The 200 is sent before parsing, so the sender gets 200 even when parse returns null
            // and nothing reaches the listener.
            sendResponse(notify, 200);
            PidfDocument presence = PidfDocument.parse(notify.getContent());
            if (presence != null) {
                imsModule.getCoreListener().handlePresenceInfoNotification(
                        SipUtils.getAssertedIdentity(notify), presence);
            }
        } else {
            imsModule.getInstantMessagingService().receiveNotification(notify);
        }
    }

    /**
     * A fresh To tag is generated for each response. A send failure is only logged, so the
     * dispatch loop goes on.
     */
    private void sendResponse(SipRequest request, int code) {
        try {
            imsModule.getSipManager().sendSipResponse(
                    SipMessageFactory.createResponse(request, SipInterface.generateTag(), code));
        } catch (Exception e) {
            logger.error("Can't send response " + code, e);
        }
    }
}
