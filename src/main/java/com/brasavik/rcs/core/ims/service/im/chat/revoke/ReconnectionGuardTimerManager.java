/*
 * Keeps a guard timer alive while any IM session still has a revocation operation under way,
 * stopping it once none remain or once the full timeout has passed. startTimer records the start
 * time and timeout, and each periodicProcessing call measures elapsed seconds against them and
 * rearms for the remaining delay.
 */
package com.brasavik.rcs.core.ims.service.im.chat.revoke;

import android.os.SystemClock;

import com.brasavik.rcs.core.ims.service.im.InstantMessagingService;
import com.brasavik.rcs.utils.PeriodicRefresher;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * Timer to guard the reconnection from being fired while the operations over the IMS Session are active.
 *
 */
public class ReconnectionGuardTimerManager extends PeriodicRefresher {
    private int timeout;
    private Logger logger = Logger.getLogger(this.getClass().getName());
    private long timerTimestamp = 0;
    private InstantMessagingService imService;

    public ReconnectionGuardTimerManager(InstantMessagingService imService) {
        this.imService = imService;
    }

    @Override
    public void periodicProcessing() {
        // Check if we have any revocation operation on course
        if (imService.getImSessionWithRevocation().isEmpty()) {
            if (logger.isActivated()) {
                logger.debug("No revocation timers running. Stopping the guard timer.");
            }
            stopTimer();
            return;
        }

        // Check elapsed interval
        int period = (int) ((SystemClock.elapsedRealtime() - timerTimestamp) / 1000) + 1;
        // Elapsed seconds are rounded up by adding one: 2.4 s after a 10 s start gives period 3,
        // so the timer is rearmed for 7.
        int delay = timeout - period;
        if (logger.isActivated()) {
            logger.debug("Check reconnection guard period: reconnection period=" + period + ", remaining=" + delay);
        }

        if (period >= timeout) {
            if (logger.isActivated()) {
                logger.debug("Reconnection guard timer expired.");
            }
            this.stopTimer();
        } else {
            restartTimer(delay, 1);
        }
    }

    @Override
    public synchronized void startTimer(int timeout, double unit) {
        // restartTimer is not overridden, so rearming keeps this timestamp and timeout, and the
        // original deadline holds.
        timerTimestamp = SystemClock.elapsedRealtime();
        this.timeout = timeout;
        super.startTimer(timeout, unit);
    }
}
