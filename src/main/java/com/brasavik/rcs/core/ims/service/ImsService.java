package com.brasavik.rcs.core.ims.service;

import com.brasavik.rcs.core.CoreException;
import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.protocol.sip.SipInterface;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base of the IMS services: their activation, their start and stop with the IMS connection,
 * and the sessions they hold
 */
@SuppressWarnings("rawtypes")
public abstract class ImsService {

    private final Logger logger = Logger.getLogger(ImsService.class.getSimpleName());

    /**
     * IMS module
     */
    private final ImsModule imsModule;

    /**
     * Activation flag (from the settings)
     */
    private boolean activated;

    /**
     * Service state
     */
    private volatile boolean serviceStarted = false;

    /**
     * Sessions of the service by session ID
     */
    private final Hashtable<String, ImsServiceSession> sessions = new Hashtable<>();

    /**
     * Constructor
     *
     * @param parent IMS module
     * @param activated Activation flag
     * @throws CoreException when the service can't be created
     */
    public ImsService(ImsModule parent, boolean activated) throws CoreException {
        this.imsModule = parent;
        this.activated = activated;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public ImsModule getImsModule() {
        return imsModule;
    }

    public boolean isServiceStarted() {
        return serviceStarted;
    }

    public void setServiceStarted(boolean started) {
        this.serviceStarted = started;
    }

    /**
     * Returns the sessions of the service
     *
     * @return Sessions
     */
    public Enumeration<ImsServiceSession> getSessions() {
        return new Hashtable<>(sessions).elements();
    }

    /**
     * Returns a session
     *
     * @param id Session ID
     * @return Session or null
     */
    public ImsServiceSession getSession(String id) {
        return id != null ? sessions.get(id) : null;
    }

    /**
     * Returns the session of a SIP dialog
     *
     * @param callId Call-ID of the dialog
     * @return Session or null
     */
    public ImsServiceSession getSessionByCallId(String callId) {
        for (ImsServiceSession session : new ArrayList<>(sessions.values())) {
            if (session.getDialogPath() != null && session.getDialogPath().getCallId().equals(callId)) {
                return session;
            }
        }
        return null;
    }

    public int getNumberOfSessions() {
        return sessions.size();
    }

    public void addSession(ImsServiceSession session) {
        logger.debug("Add new session " + session.getSessionID());
        sessions.put(session.getSessionID(), session);
    }

    public void removeSession(ImsServiceSession session) {
        logger.debug("Remove session " + session.getSessionID());
        sessions.remove(session.getSessionID());
    }

    /**
     * Aborts every session of the service
     *
     * @param reason Termination reason
     */
    public void abortAllSessions(int reason) {
        for (ImsServiceSession session : new ArrayList<>(sessions.values())) {
            session.abortSession(reason);
        }
    }

    /**
     * Answers a request with an error and no dialog
     *
     * @param request Request
     * @param code Status code
     */
    public void sendErrorResponse(SipRequest request, int code) {
        try {
            imsModule.getSipManager().sendSipResponse(
                    SipMessageFactory.createResponse(request, SipInterface.generateTag(), code));
        } catch (Exception e) {
            logger.error("Can't send error response " + code, e);
        }
    }

    /**
     * An INVITE for the service came in. A service that takes invitations overrides this; the
     * default declines it (603).
     *
     * @param invite INVITE
     */
    public void receiveInvitation(SipRequest invite) {
        logger.info("Invitation not handled by the service: decline it");
        sendErrorResponse(invite, 603);
    }

    /**
     * A MESSAGE for the service came in. A service that takes messages overrides this; the
     * default refuses it (415).
     *
     * @param message MESSAGE
     */
    public void receiveMessage(SipRequest message) {
        logger.info("Message not handled by the service: refuse it");
        sendErrorResponse(message, 415);
    }

    /**
     * A NOTIFY for the service came in. A service that subscribes overrides this; the default
     * refuses it (489 Bad Event).
     *
     * @param notify NOTIFY
     */
    public void receiveNotification(SipRequest notify) {
        logger.info("Notification not handled by the service: refuse it");
        sendErrorResponse(notify, 489);
    }

    /**
     * Starts the service
     */
    public abstract void start();

    /**
     * Stops the service
     */
    public abstract void stop();

    /**
     * Checks the service (called periodically while the IMS connection is up)
     */
    public abstract void check();
}
