package com.brasavik.rcs.core.ims.service.ec.callcomposer;

/**
 * Call Composer Session interface
 */
public interface ICallComposerSession {
	/**
	 * Interface fields are implicitly static and final, so this is a constant shared by all
	 * implementations.
	 */
	public static long PRE_CALL_START_CALL_WAIT_TIME = 4000;
	
	/**
	 * Returns the activity manager of the session
	 * 
	 * @return Activity manager
	 */
	public CallComposerActivityManager getActivityManager();

	/**
	 * Handle inactivity
	 */
	public void handleInactivityEvent();
}
