package com.brasavik.rcs.core.ims.service.ec.callshare;

import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingServiceSessionListener;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Actions;

/**
 * Listener for drawing share sessions. Actions arrive already parsed through
 * handleSessionActionsReceived.
 */
public interface CallShareDrawingSessionListener extends EnrichedCallingServiceSessionListener {
	/**
	 * Handle session data received
	 *
	 * @param data
	 *            Data received
	 * @param mimeType
	 *            Data MIME type
	 */
	@Override
	@Deprecated
	public void handleSessionReceiveData(byte[] data, String mimeType);

	/**
	 * Handle session reconnect attempt
	 *
	 * @param session
	 *            CallShareDrawingSession
	 */
	public void handleSessionReconnection(CallShareDrawingSession session);

	/**
	 * Called once per distinct sequence number of 1 or more, and only after the handshake is
	 * authorized.
	 */
	public void handleSessionActionsReceived(Actions actions);
}
