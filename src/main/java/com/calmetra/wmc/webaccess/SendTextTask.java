package com.calmetra.wmc.webaccess;

/**
 * Task to write data on web socket in text format.
 */
final class SendTextTask implements Runnable
{
	final WebSocketClient client;
	final String text;

	SendTextTask(final WebSocketClient client, final String text)
	{
		this.client = client;
		this.text = text;
	}

	@Override
	public final void run()
	{
		// Text sent while disconnected is dropped, with no notice and no retry.
		if (client.isConnected())
		{
			client.socket.send(text);
        }
	}
}
