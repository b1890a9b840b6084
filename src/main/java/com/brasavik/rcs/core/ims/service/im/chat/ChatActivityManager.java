package com.brasavik.rcs.core.ims.service.im.chat;

import android.os.SystemClock;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.MultiPeriodicRefresher;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * Ends a chat session after a time without messages, taken from the settings.
 */
public class ChatActivityManager extends MultiPeriodicRefresher {

	private final ChatSession session;

	/**
	 * Idle time allowed, in seconds
	 */
	private final int timeout;

	/**
	 * Last activity of the session
	 */
	private long activityTimestamp = 0L;

	private final Logger logger = Logger.getLogger(getClass().getName());

	public ChatActivityManager(ChatSession session) {
		this.session = session;
		this.timeout = RcsSettings.getInstance().getChatIdleDuration();
	}

	@Override
	public void periodicProcessing() {
		int inactivityPeriod = (int) ((SystemClock.elapsedRealtime() - activityTimestamp) / 1000) + 1;
		int delta = timeout - inactivityPeriod;
		if (inactivityPeriod >= timeout) {
			if (logger.isActivated()) {
				logger.debug("No activity on the chat during " + timeout + "s: end the session");
			}
			session.handleInactivityEvent();
		} else {
			restartTimer(delta, 1);
		}
	}

	/**
	 * Starts watching the session. A timeout of 0 or less keeps idle sessions open.
	 */
	public void start() {
		if (timeout <= 0) {
			return;
		}
		updateActivity();
		startTimer(timeout, 1);
	}

	public void stop() {
		stopTimer();
	}

	/**
	 * Records activity on the session
	 */
	public void updateActivity() {
		activityTimestamp = SystemClock.elapsedRealtime();
	}
}
