package com.brasavik.rcs.core.ims.service;

import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.protocol.sip.SipMessage;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipTransactionContext;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Session timer (RFC 4028) of an established session: the refresher side sends an UPDATE at
 * half the interval; the other side ends the session when no refresh came within the interval
 */
@SuppressWarnings("rawtypes")
public class SessionTimerManager {

    public static final String HEADER_SESSION_EXPIRES = "Session-Expires";
    public static final String UAC_ROLE = "uac";
    public static final String UAS_ROLE = "uas";

    private final Logger logger = Logger.getLogger(SessionTimerManager.class.getSimpleName());

    private final ImsServiceSession session;

    private Timer timer = null;

    /**
     * Time of the last refresh, in milliseconds
     */
    private volatile long lastRefresh;

    public SessionTimerManager(ImsServiceSession session) {
        this.session = session;
    }

    /**
     * Returns the interval that a message asks for
     *
     * @param message Message
     * @return Interval in seconds, 0 when the message has no Session-Expires
     */
    public static int getSessionExpires(SipMessage message) {
        String value = message.getHeader(HEADER_SESSION_EXPIRES);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.split(";")[0].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns the refresher role that a message names
     *
     * @param message Message
     * @return uac or uas, uac when none is named
     */
    public static String getRefresher(SipMessage message) {
        String value = message.getHeader(HEADER_SESSION_EXPIRES);
        if (value != null && value.replace(" ", "").toLowerCase().contains("refresher=uas")) {
            return UAS_ROLE;
        }
        return UAC_ROLE;
    }

    /**
     * Starts the timer
     *
     * @param localRefresher true when the local side refreshes the session
     * @param expirePeriod Interval in seconds
     */
    public synchronized void start(final boolean localRefresher, final int expirePeriod) {
        stop();
        if (expirePeriod <= 0) {
            return;
        }
        logger.debug("Start session timer: " + expirePeriod + "s, local refresher: " + localRefresher);
        lastRefresh = System.currentTimeMillis();
        timer = new Timer("SessionTimer");
        final long interval = expirePeriod * 1000L;
        if (localRefresher) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendRefresh(expirePeriod);
                }
            }, interval / 2, interval / 2);
        } else {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - lastRefresh >= interval) {
                        logger.info("Session not refreshed by the remote: abort it");
                        stop();
                        session.abortSession(ImsServiceSession.TERMINATION_BY_TIMEOUT);
                    }
                }
            }, interval, interval / 4);
        }
    }

    /**
     * Stops the timer
     */
    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The remote refreshed the session
     */
    public void receiveRefresh() {
        lastRefresh = System.currentTimeMillis();
    }

    private void sendRefresh(int expirePeriod) {
        try {
            SipRequest update = SipMessageFactory.createUpdate(session.getDialogPath());
            update.addHeader(HEADER_SESSION_EXPIRES, expirePeriod + ";refresher="
                    + (session.getSessionDirection() == 0 ? UAC_ROLE : UAS_ROLE));
            session.getAuthenticationAgent().setAuthorizationHeader(update);
            SipTransactionContext ctx = session.getImsService().getImsModule().getSipManager()
                    .sendSipMessageAndWait(update);
            if (ctx.getStatusCode() >= 200 && ctx.getStatusCode() < 300) {
                lastRefresh = System.currentTimeMillis();
                return;
            }
            logger.info("Session refresh failed: " + ctx.getStatusCode());
        } catch (Exception e) {
            logger.error("Session refresh failed", e);
        }
        stop();
        session.abortSession(ImsServiceSession.TERMINATION_BY_TIMEOUT);
    }
}
