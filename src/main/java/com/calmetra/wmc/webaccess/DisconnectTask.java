/*
 * Clears the connecting flag and, if connected, closes the socket and drops it so that isConnected
 * reports false.
 */
package com.calmetra.wmc.webaccess;

/**
 * Task that disconnects from server.
 */
final class DisconnectTask implements Runnable
{
	final WebSocketClient client;

	DisconnectTask(final WebSocketClient client)
	{
		this.client = client;
	}

	@Override
	public final void run()
	{
		client.connecting = false;
		if (client.isConnected())
		{
			client.socket.close();
			client.socket = null;
		}
	}
}
