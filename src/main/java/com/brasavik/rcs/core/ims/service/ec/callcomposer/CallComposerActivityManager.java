package com.brasavik.rcs.core.ims.service.ec.callcomposer;

import android.os.SystemClock;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.MultiPeriodicRefresher;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * Call composer activity manager
 * 
 */
class CallComposerActivityManager extends MultiPeriodicRefresher {
	/**
	 * Session to manage
	 */
	private ICallComposerSession session;

	/**
	 * Timeout value in seconds
	 */
	private int timeout;
	
	/**
	 * The latest activity of the session (used for checking session timeout)
	 */
	private long activityTimestamp = 0L;
	
	/**
	 * The logger
	 */
	private Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Constructor
	 * 
	 * @param session Session to manage
	 */
	public CallComposerActivityManager(ICallComposerSession session) {
		this.session = session;
		
		// The idle duration is read once, here, in seconds, so a later settings change does not
		// affect a session that already exists.
		int delta = RcsSettings.getInstance().getCallComposerIdleDuration();
		this.timeout = delta;
	}

	@Override
	public void periodicProcessing() {
		// Check session inactivity
		int inactivityPeriod = (int)((SystemClock.elapsedRealtime() - activityTimestamp) / 1000) + 1;
		// The idle time is rounded up by one second. For example, 4.2 s idle gives 5, so with a 30
		// s timeout the timer is re-armed for 25 s.
		int delta = timeout - inactivityPeriod; 
		if (logger.isActivated()) {
			logger.debug("Check inactivity period: " + "inactivity=" + inactivityPeriod +
					", remaining=" + delta);
		}
		// When the timeout is not yet reached, the timer is re-armed for exactly the time left,
		// not for a full period.
		if (inactivityPeriod >= timeout) {
			// Abort the session
			if (logger.isActivated()) {
				logger.debug("No activity on the session during " + timeout + "s: abort the session");
			}
			session.handleInactivityEvent();
		} else {
			// Re-schedule
			restartTimer(delta, 1);			
		}
	}		
	
	/**
	 * Start the activity manager
	 */
	public void start() {
		if (logger.isActivated()){
			logger.info("Start the activity manager for " + timeout + "s");
		}
		// Stamp the activity before arming the timer. Otherwise the first check measures from 0
		// and aborts at once.
		updateActivity();
		startTimer(timeout, 1);
	}
	
	/**
	 * Stop the activity manager
	 */
	public void stop() {
		if (logger.isActivated()){
			logger.info("Stop the activity manager");
		}
		stopTimer();
	}
	
	/**
	 * Update the last activity of the session
	 */
	public void updateActivity() {
		activityTimestamp = SystemClock.elapsedRealtime();
	}
}
