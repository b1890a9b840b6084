/*
 * Disconnects the WebSocket only when all of these hold: at least 60000 ms have passed since
 * disconnectTimerStart, no client is connected, and the socket is up. For example, a run 59 s
 * after the start does nothing.
 */
package com.calmetra.wmc.webaccess;

import java.util.TimerTask;

/**
 * Timer task that disconnects from the server after one minute without a connected client.
 */
final class DisconnectAfterMinuteTask extends TimerTask
{
	final WebAccess webAccess;

	DisconnectAfterMinuteTask(final WebAccess webAccess)
	{
		this.webAccess = webAccess;
	}

	@Override
	public final void run()
	{
		if ((System.currentTimeMillis() - webAccess.disconnectTimerStart) >= 60000L &&
				!webAccess.connectionManager.isClientConnected() &&
				webAccess.webSocketClient != null &&
				webAccess.webSocketClient.isConnected())
		{
			webAccess.debug("Web.WebAccess", "Disconnecting after 1 minute without connection to client");
			// Reconnection is switched off before the socket is closed.
			webAccess.shouldReconnect(false);
			webAccess.webSocketClient.disconnect();
		}
	}
}
