package com.brasavik.rcs.core.ims.service;

import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.SipManager;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpEventListener;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpManager;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sip.SipDialogPath;
import com.brasavik.rcs.core.ims.protocol.sip.SipException;
import com.brasavik.rcs.core.ims.protocol.sip.SipInterface;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.protocol.sip.SipTransactionContext;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.PhoneUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.IOException;
import java.util.Vector;

/**
 * Base of the sessions of the IMS services: a thread (run) that sets up the SIP session of an
 * INVITE dialog, sent or received, and the handling of its answers, of the user's answer to an
 * invitation, of its end by either side, and its listeners
 *
 * @param <T> Type of the listeners
 */
public abstract class ImsServiceSession<T extends ImsSessionListener> extends Thread {

    /**
     * Termination reasons
     */
    public static final int TERMINATION_BY_SYSTEM = 0;
    public static final int TERMINATION_BY_USER = 1;
    public static final int TERMINATION_BY_TIMEOUT = 2;

    /**
     * Answers to an invitation (see waitInvitationAnswer)
     */
    public static final int INVITATION_NOT_ANSWERED = 0;
    public static final int INVITATION_ACCEPTED = 1;
    public static final int INVITATION_REJECTED = 2;
    public static final int INVITATION_CANCELED = 3;

    /**
     * Session states (see getSessionState)
     */
    public static final int STATE_PENDING = 3;
    public static final int STATE_ESTABLISHED = 1;
    public static final int STATE_TERMINATED = 2;

    /**
     * The logger
     */
    protected Logger logger = Logger.getLogger(getClass().getSimpleName());

    /**
     * Answer to the invitation
     */
    protected int invitationStatus = INVITATION_NOT_ANSWERED;

    /**
     * The remote ended the session (BYE)
     */
    protected boolean sessionTerminatedByRemote = false;

    private final Object waitUserAnswer = new Object();

    private final ImsService imsService;

    private String sessionId = SessionIdGenerator.getNewId();

    private final String contact;

    private String remoteDisplayName = null;

    private SipDialogPath dialogPath = null;

    /**
     * Was the dialog opened by the local side
     */
    private boolean originating = true;

    private final SessionAuthenticationAgent authenticationAgent;

    private final SessionTimerManager sessionTimer = new SessionTimerManager(this);

    private final Vector<T> listeners = new Vector<>();

    private volatile boolean sessionInterrupted = false;

    /**
     * Constructor
     *
     * @param parent IMS service
     * @param contact Remote contact (URI)
     */
    public ImsServiceSession(ImsService parent, String contact) {
        this.imsService = parent;
        this.contact = contact;
        this.authenticationAgent = new SessionAuthenticationAgent(parent.getImsModule());
    }

    public ImsService getImsService() {
        return imsService;
    }

    public String getSessionID() {
        return sessionId;
    }

    public void setSessionID(String id) {
        this.sessionId = id;
    }

    public String getRemoteContact() {
        return contact;
    }

    public String getRemoteDisplayName() {
        return remoteDisplayName;
    }

    public SipDialogPath getDialogPath() {
        return dialogPath;
    }

    public SessionAuthenticationAgent getAuthenticationAgent() {
        return authenticationAgent;
    }

    public SessionTimerManager getSessionTimerManager() {
        return sessionTimer;
    }

    public void addListener(T listener) {
        listeners.addElement(listener);
    }

    public void removeListener(T listener) {
        listeners.removeElement(listener);
    }

    public Vector<T> getListeners() {
        return listeners;
    }

    /**
     * Is the session about this contact (numbers compared, whatever their format)
     *
     * @param remoteContact Contact or URI
     * @return Boolean
     */
    public boolean isRemoteContactSession(String remoteContact) {
        String number = SipUtils.extractNumberFromUri(remoteContact);
        String own = SipUtils.extractNumberFromUri(getRemoteContact());
        return number != null && own != null && PhoneUtils.phoneNumbersSimilar(number, own);
    }

    /**
     * Direction of the session
     *
     * @return 0 when the local side opened the dialog, 1 when the remote did
     */
    public int getSessionDirection() {
        return originating ? 0 : 1;
    }

    /**
     * State of the session
     *
     * @return STATE_PENDING until the session is established, STATE_ESTABLISHED while it is,
     *         STATE_TERMINATED once it is interrupted, cancelled or terminated
     */
    public int getSessionState() {
        if (sessionInterrupted || dialogPath != null
                && (dialogPath.isSessionTerminated() || dialogPath.isSessionCancelled())) {
            return STATE_TERMINATED;
        }
        if (dialogPath != null && dialogPath.isSessionEstablished()) {
            return STATE_ESTABLISHED;
        }
        return STATE_PENDING;
    }

    /**
     * Starts the session: it is added to its service and its thread runs
     */
    public void startSession() {
        imsService.addSession(this);
        start();
    }

    /**
     * Creates the dialog path of a session opened by the local side, towards the remote contact
     */
    public void createOriginatingDialogPath() {
        SipInterface stack = imsService.getImsModule().getSipManager().getSipStack();
        dialogPath = SipDialogPath.createOriginatingDialogPath(stack, stack.generateCallId(), contact,
                ImsModule.IMS_USER_PROFILE.getPublicAddress(), contact, stack.getServiceRoutePath());
        originating = true;
    }

    /**
     * Creates the dialog path of a session opened by a received INVITE
     *
     * @param invite INVITE
     */
    public void createTerminatingDialogPath(SipRequest invite) {
        SipInterface stack = imsService.getImsModule().getSipManager().getSipStack();
        dialogPath = SipDialogPath.createTerminatingDialogPath(stack, invite);
        dialogPath.setRemoteContent(invite.getSdpContent());
        remoteDisplayName = SipUtils.getDisplayNameFromUri(invite.getFrom());
        originating = false;
    }

    /**
     * Creates the INVITE of the session from the local content of the dialog path
     *
     * @return INVITE
     * @throws SipException when it can't be built
     */
    public SipRequest createInvite() throws SipException {
        return SipMessageFactory.createInvite(dialogPath, null, dialogPath.getLocalContent(), null);
    }

    /**
     * Is the session interrupted (aborted or ended)
     *
     * @return Boolean
     */
    public boolean isSessionInterrupted() {
        return sessionInterrupted;
    }

    /**
     * Interrupts the session: its thread is interrupted and its pending events are ignored
     */
    public void interruptSession() {
        logger.debug("Interrupt the session " + sessionId);
        sessionInterrupted = true;
        synchronized (waitUserAnswer) {
            waitUserAnswer.notifyAll();
        }
        interrupt();
    }

    public boolean isSessionTerminatedByRemote() {
        return sessionTerminatedByRemote;
    }

    /**
     * Waits for the user's answer to the invitation, at most the ringing period of the settings
     *
     * @return INVITATION_ACCEPTED, INVITATION_REJECTED, INVITATION_CANCELED, or
     *         INVITATION_NOT_ANSWERED on timeout
     */
    public int waitInvitationAnswer() {
        long end = System.currentTimeMillis() + RcsSettings.getInstance().getRingingPeriod() * 1000L;
        synchronized (waitUserAnswer) {
            try {
                while (invitationStatus == INVITATION_NOT_ANSWERED && !sessionInterrupted) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    waitUserAnswer.wait(left);
                }
            } catch (InterruptedException e) {
                logger.debug("Wait of the invitation answer interrupted");
            }
            return invitationStatus;
        }
    }

    /**
     * The user (or the service) accepts the invitation
     */
    public void acceptSession() {
        logger.debug("Session invitation has been accepted");
        synchronized (waitUserAnswer) {
            invitationStatus = INVITATION_ACCEPTED;
            waitUserAnswer.notifyAll();
        }
    }

    /**
     * The user (or the service) rejects the invitation: the INVITE is answered with the code
     *
     * @param code Status code, such as 486 or 603
     */
    public void rejectSession(int code) {
        logger.debug("Session invitation has been rejected");
        synchronized (waitUserAnswer) {
            invitationStatus = INVITATION_REJECTED;
            waitUserAnswer.notifyAll();
        }
        if (dialogPath != null && dialogPath.getInvite() != null) {
            sendErrorResponse(dialogPath.getInvite(), dialogPath.getLocalTag(), code);
        }
    }

    public boolean isInvitationAccepted() {
        return invitationStatus == INVITATION_ACCEPTED;
    }

    /**
     * Sends 180 Ringing to an INVITE
     *
     * @param request INVITE
     * @param localTag Local tag
     */
    public void send180Ringing(SipRequest request, String localTag) {
        try {
            SipResponse ringing = SipMessageFactory.createResponse(request, localTag, 180);
            ringing.getStackMessage().setHeader(getSipManager().getSipStack().getLocalContact());
            getSipManager().sendSipResponse(ringing);
        } catch (Exception e) {
            logger.error("Can't send 180 Ringing", e);
        }
    }

    /**
     * Sends 486 Busy Here to an INVITE
     *
     * @param request INVITE
     * @param localTag Local tag
     */
    public void send486Busy(SipRequest request, String localTag) {
        sendErrorResponse(request, localTag, 486);
    }

    /**
     * Sends 403 Forbidden to an INVITE
     *
     * @param request INVITE
     * @param localTag Local tag
     * @param reason Reason phrase
     */
    public void send403Forbidden(SipRequest request, String localTag, String reason) {
        try {
            logger.info("Send 403 response: " + reason);
            getSipManager().sendSipResponse(SipMessageFactory.createResponse(request, localTag, 403, reason));
        } catch (Exception e) {
            logger.error("Can't send 403 response", e);
        }
    }

    private void sendErrorResponse(SipRequest request, String localTag, int code) {
        try {
            logger.info("Send " + code + " response");
            getSipManager().sendSipResponse(SipMessageFactory.createResponse(request, localTag, code));
        } catch (Exception e) {
            logger.error("Can't send " + code + " response", e);
        }
    }

    private SipManager getSipManager() {
        return imsService.getImsModule().getSipManager();
    }

    /**
     * Sends the INVITE of the session and handles its answers: ringing until the final answer,
     * then the 2xx, a proxy challenge or an error
     *
     * @param invite INVITE
     * @throws SipException when it can't be sent
     */
    public void sendInvite(SipRequest invite) throws SipException {
        // The session offers a session timer of the settings' period
        int sessionExpires = RcsSettings.getInstance().getSessionRefreshExpirePeriod();
        if (sessionExpires > 0 && invite.getHeader(SessionTimerManager.HEADER_SESSION_EXPIRES) == null) {
            invite.addHeader("Supported", "timer");
            invite.addHeader(SessionTimerManager.HEADER_SESSION_EXPIRES, String.valueOf(sessionExpires));
        }
        SipTransactionContext ctx = getSipManager().sendSipMessageAndWait(invite);
        while (!isSessionInterrupted()) {
            int code = ctx.getStatusCode();
            if (code == 180 || code == 183) {
                handle180Ringing(ctx.getSipResponse());
                ctx.waitResponse(RcsSettings.getInstance().getRingingPeriod());
                continue;
            }
            if (code == -1) {
                logger.info("No answer to the INVITE");
                if (!dialogPath.isSessionCancelled()) {
                    try {
                        getSipManager().sendSipCancel(dialogPath);
                    } catch (SipException e) {
                        logger.error("Can't cancel the INVITE", e);
                    }
                }
                handleError(new ImsSessionBasedServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED,
                        "timeout"));
            } else if (code >= 200 && code < 300) {
                handle200OK(ctx.getSipResponse());
            } else if (code == 407) {
                handle407Authentication(ctx.getSipResponse());
            } else if (code == 486) {
                handle486Busy(ctx.getSipResponse());
            } else if (code == 487) {
                handle487Cancel(ctx.getSipResponse());
            } else if (code == 603) {
                handle603Declined(ctx.getSipResponse());
            } else {
                handleDefaultError(ctx.getSipResponse());
            }
            return;
        }
    }

    /**
     * The remote is ringing
     *
     * @param resp 180 or 183 response
     */
    public void handle180Ringing(SipResponse resp) {
        logger.info(resp.getStatusCode() + " " + resp.getReasonPhrase() + " response received");
    }

    /**
     * The INVITE is accepted: the dialog is set up from the answer, the media prepared, the ACK
     * sent, the media started and the listeners told
     *
     * @param resp 2xx response
     */
    public void handle200OK(SipResponse resp) {
        try {
            logger.info("200 OK response received");
            dialogPath.sigEstablished();
            dialogPath.setRemoteTag(resp.getToTag());
            if (resp.getContactURI() != null) {
                dialogPath.setTarget(resp.getContactURI());
            }
            // The route set of the dialog is the Record-Route of the answer, in reverse order
            Vector<String> route = new Vector<>();
            for (String recordRoute : resp.getHeaders("Record-Route")) {
                for (String hop : recordRoute.split(",")) {
                    route.insertElementAt(hop.trim(), 0);
                }
            }
            if (!route.isEmpty()) {
                dialogPath.setRoute(route);
            }
            dialogPath.setRemoteContent(resp.getSdpContent());

            prepareMediaSession();
            getSipManager().sendSipAck(dialogPath);
            dialogPath.sessionEstablished();
            startMediaSession();

            int expires = SessionTimerManager.getSessionExpires(resp);
            if (expires > 0) {
                sessionTimer.start(SessionTimerManager.UAC_ROLE.equals(SessionTimerManager.getRefresher(resp)),
                        expires);
            }
            handleSessionStarted();
        } catch (Exception e) {
            logger.error("Session initiation has failed", e);
            handleError(new ImsSessionBasedServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED,
                    e.getMessage()));
        }
    }

    /**
     * The proxy asks for credentials: the INVITE is sent again with them
     *
     * @param resp 407 response
     */
    public void handle407Authentication(SipResponse resp) {
        try {
            logger.info("407 response received");
            authenticationAgent.readProxyAuthenticateHeader(resp);
            dialogPath.incrementCseq();
            SipRequest invite = createInvite();
            authenticationAgent.setProxyAuthorizationHeader(invite);
            dialogPath.setInvite(invite);
            sendInvite(invite);
        } catch (Exception e) {
            logger.error("Session initiation has failed", e);
            handleError(new ImsSessionBasedServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED,
                    e.getMessage()));
        }
    }

    public void handle486Busy(SipResponse resp) {
        handleInvitationFailure(resp, ImsSessionBasedServiceError.SESSION_INITIATION_DECLINED);
    }

    public void handle487Cancel(SipResponse resp) {
        handleInvitationFailure(resp, ImsSessionBasedServiceError.SESSION_INITIATION_CANCELLED);
    }

    public void handle603Declined(SipResponse resp) {
        handleInvitationFailure(resp, ImsSessionBasedServiceError.SESSION_INITIATION_DECLINED);
    }

    public void handleDefaultError(SipResponse resp) {
        handleInvitationFailure(resp, ImsSessionBasedServiceError.SESSION_INITIATION_FAILED);
    }

    private void handleInvitationFailure(SipResponse resp, int error) {
        logger.info("INVITE failed: " + resp.getStatusCode() + " " + resp.getReasonPhrase());
        dialogPath.sessionTerminated();
        closeMediaSession();
        imsService.removeSession(this);
        handleError(new ImsSessionBasedServiceError(error, resp.getStatusCode() + " " + resp.getReasonPhrase()));
    }

    /**
     * Aborts the session: it is interrupted, its SIP dialog ended, its media closed, it leaves
     * its service and the listeners are told
     *
     * @param reason Termination reason
     */
    public void abortSession(int reason) {
        if (sessionInterrupted) {
            return;
        }
        logger.info("Abort the session " + sessionId + " (reason " + reason + ")");
        interruptSession();
        terminateSession(reason);
        closeMediaSession();
        imsService.removeSession(this);
        handleSessionAborted(reason);
    }

    /**
     * Ends the SIP dialog: BYE once the INVITE is answered, else CANCEL of the own INVITE or a
     * rejection of the received one
     *
     * @param reason Termination reason
     */
    public void terminateSession(int reason) {
        if (dialogPath == null || dialogPath.isSessionTerminated() || dialogPath.isSessionCancelled()) {
            return;
        }
        sessionTimer.stop();
        try {
            if (dialogPath.isSigEstablished()) {
                dialogPath.sessionTerminated();
                logger.info("Send BYE");
                getSipManager().sendSipBye(dialogPath);
            } else if (originating) {
                dialogPath.sessionCancelled();
                if (dialogPath.getInvite() != null) {
                    logger.info("Send CANCEL");
                    getSipManager().sendSipCancel(dialogPath);
                }
            } else {
                dialogPath.sessionCancelled();
                if (dialogPath.getInvite() != null) {
                    sendErrorResponse(dialogPath.getInvite(), dialogPath.getLocalTag(),
                            reason == TERMINATION_BY_USER ? 603 : 480);
                }
            }
        } catch (Exception e) {
            logger.error("Session termination has failed", e);
        }
    }

    /**
     * The remote ends the session
     *
     * @param bye BYE
     */
    public void receiveBye(SipRequest bye) {
        logger.info("Receive a BYE message from the remote");
        try {
            getSipManager().sendSipResponse(SipMessageFactory.createResponse(bye, null, 200));
        } catch (Exception e) {
            logger.error("Can't answer the BYE", e);
        }
        if (dialogPath != null) {
            dialogPath.sessionTerminated();
        }
        sessionTerminatedByRemote = true;
        sessionTimer.stop();
        interruptSession();
        closeMediaSession();
        imsService.removeSession(this);
        handleTerminatedByRemote();
    }

    /**
     * The remote cancels its invitation before it is answered
     *
     * @param cancel CANCEL
     */
    public void receiveCancel(SipRequest cancel) {
        logger.info("Receive a CANCEL message from the remote");
        try {
            getSipManager().sendSipResponse(SipMessageFactory.createResponse(cancel, null, 200));
            if (dialogPath != null && dialogPath.getInvite() != null) {
                getSipManager().sendSipResponse(SipMessageFactory.createResponse(dialogPath.getInvite(),
                        dialogPath.getLocalTag(), 487));
            }
        } catch (Exception e) {
            logger.error("Can't answer the CANCEL", e);
        }
        if (dialogPath != null) {
            dialogPath.sessionCancelled();
        }
        synchronized (waitUserAnswer) {
            invitationStatus = INVITATION_CANCELED;
            waitUserAnswer.notifyAll();
        }
        closeMediaSession();
        imsService.removeSession(this);
        handleSessionAborted(TERMINATION_BY_SYSTEM);
    }

    /**
     * The remote sends a new INVITE in the dialog (session refresh): it is accepted with the
     * current local content
     *
     * @param reInvite INVITE
     */
    public void receiveReInvite(SipRequest reInvite) {
        answerRefresh(reInvite, dialogPath != null ? dialogPath.getLocalContent() : null);
    }

    /**
     * The remote refreshes the session with an UPDATE
     *
     * @param update UPDATE
     */
    public void receiveUpdate(SipRequest update) {
        answerRefresh(update, null);
    }

    private void answerRefresh(SipRequest request, String sdp) {
        sessionTimer.receiveRefresh();
        try {
            SipResponse resp = SipMessageFactory.createResponse(request, null, 200);
            resp.getStackMessage().setHeader(getSipManager().getSipStack().getLocalContact());
            String expires = request.getHeader(SessionTimerManager.HEADER_SESSION_EXPIRES);
            if (expires != null) {
                resp.addHeader(SessionTimerManager.HEADER_SESSION_EXPIRES, expires);
            }
            if (sdp != null) {
                resp.getStackMessage().setContent(sdp,
                        SipInterface.HEADER_FACTORY.createContentTypeHeader("application", "sdp"));
            }
            getSipManager().sendSipResponse(resp);
        } catch (Exception e) {
            logger.error("Can't answer the session refresh", e);
        }
    }

    /**
     * Tells the listeners that the session started
     */
    protected void handleSessionStarted() {
        for (T listener : new Vector<>(listeners)) {
            listener.handleSessionStarted();
        }
    }

    /**
     * Tells the listeners that the session is aborted
     *
     * @param reason Termination reason
     */
    protected void handleSessionAborted(int reason) {
        for (T listener : new Vector<>(listeners)) {
            listener.handleSessionAborted(reason);
        }
    }

    /**
     * Tells the listeners that the remote ended the session
     */
    protected void handleTerminatedByRemote() {
        for (T listener : new Vector<>(listeners)) {
            listener.handleSessionTerminatedByRemote();
        }
    }

    /**
     * An error ended the session
     *
     * @param error Error
     */
    public abstract void handleError(ImsServiceError error);

    /**
     * Prepares the media of the session (before the ACK)
     *
     * @throws Exception when the media can't be prepared
     */
    public abstract void prepareMediaSession() throws Exception;

    /**
     * Starts the media of the session
     *
     * @throws Exception when the media can't be started
     */
    public abstract void startMediaSession() throws Exception;

    /**
     * Closes the media of the session
     */
    public abstract void closeMediaSession();

    /**
     * Setup role offered: either side may open the MSRP connection (RFC 6135)
     *
     * @return Setup role
     */
    public MsrpConstants.Setup createSetupOffer() {
        return MsrpConstants.Setup.ACTPASS;
    }

    /**
     * Setup role offered to another mobile, which can't be reached behind its network: the
     * local side opens the connection
     *
     * @return Setup role
     */
    public MsrpConstants.Setup createMobileToMobileSetupOffer() {
        return MsrpConstants.Setup.ACTIVE;
    }

    /**
     * Setup role answered to an offer: the opposite role, and the side that connects when the
     * offer lets either
     *
     * @param offer Role offered by the remote
     * @return Setup role
     */
    public MsrpConstants.Setup createSetupAnswer(MsrpConstants.Setup offer) {
        if (offer == MsrpConstants.Setup.ACTIVE) {
            return MsrpConstants.Setup.PASSIVE;
        } else if (offer == MsrpConstants.Setup.HOLDCONN) {
            return MsrpConstants.Setup.HOLDCONN;
        }
        return MsrpConstants.Setup.ACTIVE;
    }

    /**
     * Whether the remote must answer each MSRP chunk of the session
     *
     * @return Boolean
     */
    protected boolean isMsrpFailureReportRequired() {
        return false;
    }

    /**
     * Opens the MSRP session of the session
     *
     * @param msrp MSRP manager
     * @param port Unused
     * @throws IOException when the connection can't be made
     */
    protected void openMsrpSession(MsrpManager msrp, int... port) throws IOException {
        msrp.openMsrpSession();
    }

    /**
     * The ACK of the 200 OK of a received INVITE: the session is established; a local side that
     * connects creates and opens its MSRP session now, then the listeners are told
     *
     * @param msrp MSRP manager
     * @param listener MSRP events listener
     * @param remoteSdp SDP offer
     * @param localSetup Local setup role
     * @param resp 200 OK sent
     */
    protected void handleAck(MsrpManager msrp, MsrpEventListener listener, byte[] remoteSdp,
            MsrpConstants.Setup localSetup, SipResponse resp) {
        try {
            dialogPath.sessionEstablished();
            if (localSetup.isActive()) {
                MsrpSession session = msrp.createMsrpSession(remoteSdp, listener);
                session.setFailureReportOption(isMsrpFailureReportRequired());
                session.setSuccessReportOption(false);
                openMsrpSession(msrp);
            }
            int expires = SessionTimerManager.getSessionExpires(resp);
            if (expires > 0) {
                sessionTimer.start(SessionTimerManager.UAS_ROLE.equals(SessionTimerManager.getRefresher(resp)), expires);
            }
            handleSessionStarted();
        } catch (Exception e) {
            logger.error("Session initiation has failed", e);
            handleError(new ImsSessionBasedServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED,
                    e.getMessage()));
        }
    }
}
