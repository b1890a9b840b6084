package com.brasavik.rcs.core.ims.service.sip;

import com.brasavik.rcs.core.CoreException;
import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.protocol.sip.SipInterface;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.Enumeration;

/**
 * SIP service of the RCS extensions: hands the invitations and instant messages of extensions
 * to the application
 */
@SuppressWarnings("rawtypes")
public class SipService extends ImsService {

    private final Logger logger = Logger.getLogger(SipService.class.getSimpleName());

    /**
     * Constructor
     *
     * @param parent IMS module
     * @throws CoreException when the service can't be created
     */
    public SipService(ImsModule parent) throws CoreException {
        super(parent, RcsSettings.getInstance().isExtensionsAllowed());
    }

    @Override
    public synchronized void start() {
        setServiceStarted(true);
    }

    @Override
    public synchronized void stop() {
        setServiceStarted(false);
        abortAllSessions(ImsServiceSession.TERMINATION_BY_SYSTEM);
    }

    /**
     * Drops the sessions whose dialog is over
     */
    @Override
    public void check() {
        Enumeration<ImsServiceSession> sessions = getSessions();
        while (sessions.hasMoreElements()) {
            ImsServiceSession session = sessions.nextElement();
            if (session.getSessionState() == ImsServiceSession.STATE_TERMINATED) {
                removeSession(session);
            }
        }
    }

    /**
     * An extension invites: the session is offered to the application, declined (603) when the
     * application does not take it
     */
    @Override
    public void receiveInvitation(SipRequest invite) {
        GenericSipSession session = new GenericSipSession(this, invite);
        if (getImsModule().getCoreListener().handleSipSessionInvitation(session)) {
            session.startSession();
        } else {
            logger.info("Extension session not handled: decline it");
            sendErrorResponse(invite, 603);
        }
    }

    /**
     * An extension sends an instant message: 200 OK when the application takes it, 480 when it
     * does not
     */
    @Override
    public void receiveMessage(SipRequest message) {
        boolean handled = getImsModule().getCoreListener().handleSipInstantMessageReceived(new SipInstantMessage(message));
        try {
            getImsModule().getSipManager().sendSipResponse(SipMessageFactory.createResponse(message,
                    SipInterface.generateTag(), handled ? 200 : 480));
        } catch (Exception e) {
            logger.error("Can't answer the instant message", e);
        }
    }
}
