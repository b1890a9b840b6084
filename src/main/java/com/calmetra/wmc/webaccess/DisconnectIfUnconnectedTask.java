package com.calmetra.wmc.webaccess;

import java.util.TimerTask;

/**
 * Timer task that disconnects the WebSocket client when no client is connected.
 */
final class DisconnectIfUnconnectedTask extends TimerTask
{
	final WebAccess webAccess;

	DisconnectIfUnconnectedTask(final WebAccess webAccess)
	{
		this.webAccess = webAccess;
	}

	@Override
	public final void run()
	{
		// Disconnects only when no client is connected; otherwise the run does nothing.
		if (!webAccess.connectionManager.isClientConnected())
			webAccess.disconnectWebSocketClient();
	}
}
