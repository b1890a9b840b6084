package com.brasavik.rcs.core.ims.service.im.chat.revoke;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.service.im.chat.OneOneChatSession;
import com.brasavik.rcs.provider.messaging.MessageInfo;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Message delivery monitoring
 *
 */
public class MessageDeliveryMonitor {
    /**
     * one-to-one session for Rich Messaging
     */
    private final OneOneChatSession session;

    /**
     * timer for delivery monitoring
     */
    private Timer timer;

    /**
     * timeout on the delivery checking
     */
    private final long timeout;

    /**
     * Logger
     */
    protected Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Constructor
     * 
     * @param session the one-to-one revocation session
     * @param timeout timeout in milliseconds
     */
    public MessageDeliveryMonitor(OneOneChatSession session, long timeout) {
        this.session = session;
        this.timeout = timeout;
        logger.debug("Message delivery monitor to 1-2-1 with %s", session.getRemoteContact());
    }

    /**
     * Check if monitoring is activated.
     * 
     * @return true if is running and will fire another message revocation if
     *         the revocation is failed
     */
    public boolean isRunning() {
        // The timer is null before the first start and after stopMonitor; true means a revocation
        // may still fire.
        return timer != null;
    }

    /**
     * Call this method when the message was flown to the stack.
     * 
     * @param msgId the unique Message Id
     */
    public void startMonitorTask(@NonNull String msgId) {
        // One Timer is shared by every monitored message, so tasks for several message ids can be
        // pending at once.
        if (timer == null)
            timer = new Timer();

        // The task runs once, timeout milliseconds after this call, and is never rescheduled.
        timer.schedule(new MessageDeliveryMonitorTask(msgId), timeout);
    }

    /**
     * Call this method when the message was delivered successfully or revoked
     */
    public void stopMonitor() {
        // Cancelling drops the pending tasks of all messages, not just one. A cancelled Timer
        // cannot be scheduled again, so the next startMonitorTask creates a new one.
        if (timer != null)
            timer.cancel();
        timer = null;
    }

    /**
     * MessageDeliveryMonitor' task to check if the message is still pending to
     * be sent and ask to revoke it.
     *
     */
    private class MessageDeliveryMonitorTask extends TimerTask {

        private String msgId;

        /**
         * Constructor
         * 
         * @param msgId the unique Message Id
         */
        private MessageDeliveryMonitorTask(String msgId) {
            this.msgId = msgId;
        }

        @Override
        public void run() {
            // Runs on the Timer thread and reads the stored message state at expiry, not at
            // scheduling time.
            MessageInfo messageInfo = RichMessaging.getInstance().getMessageInfo(msgId);

            // Only a message marked sent and not yet delivered is revoked; unknown ids are
            // skipped.
            if (messageInfo != null && messageInfo.isSent() && !messageInfo.isDelivered()) {
                /*
                 * The message was sent but still not delivered
                 */
                logger.debug("Message revocation triggered for %s", msgId);

                session.getImsService().getImsModule().getInstantMessagingService()
                        .requestMessageRevocation(session, msgId);
            } else {
                logger.debug("Message revocation for %s aborted.", msgId);
            }
        }
    }
}
