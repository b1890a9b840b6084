/*
 * Sends a byte array on the WebSocket if the client is connected and logs the start of it;
 * otherwise the data is dropped.
 */
package com.calmetra.wmc.webaccess;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Task to write data on socket in byte type.
 */
final class SendBinaryTask implements Runnable
{
	final WebSocketClient client;
	final byte[] data;

	SendBinaryTask(final WebSocketClient client, final byte[] data)
	{
		this.client = client;
		this.data = data;
	}

	@Override
	public final void run()
	{
		if (client.isConnected())
		{
            client.socket.send(data);
			// Arrays.copyOf makes the logged text exactly 200 bytes: longer data is cut off, and
			// shorter data is padded with zero bytes.
			client.logger.debug("Web.WebSocketClient", "Sending splitted binary data on WebSocket; data: " + new String(Arrays.copyOf(data, 200), Charset.forName("UTF8")));
        }
	}
}
