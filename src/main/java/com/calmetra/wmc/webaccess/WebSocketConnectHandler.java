/*
 * Completes a connect attempt. On an error or a null socket, it clears connecting and reports a
 * close. Otherwise it wires the new socket's four callbacks into the client and calls onOpen.
 */
package com.calmetra.wmc.webaccess;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

/**
 * WebSocketConnectHandler.
 * Handles the result of the WebSocket connect request: installs the socket callbacks or reports the failure.
 */
final class WebSocketConnectHandler implements AsyncHttpClient.WebSocketConnectCallback
{
	final ConnectTask task;

	WebSocketConnectHandler(final ConnectTask task)
	{ this.task = task; }

	@Override
	public final void onCompleted(final Exception e, WebSocket webSocket)
	{
		if (e != null)
		{
			task.client.connecting = false;
			task.client.onClose(-1, e.getMessage() != null ? e.getMessage() : e.toString());
			return;
		}

		if (task.client.socket != null)
		{
			// Detaching the old socket's callbacks stops late events from that socket reaching the
			// client after it is replaced.
			task.client.socket.setStringCallback(null);
			task.client.socket.setClosedCallback(null);
			task.client.socket.setDataCallback(null);
			task.client.socket.setEndCallback(null);
		}

		task.client.socket = webSocket;

		if (task.client.socket == null)
		{
			task.client.connecting = false;
			task.client.onClose(-1, "Websocket unavailable");

			return;
		}
		task.client.socket.setStringCallback(new StringMessageCallback(this));
		task.client.socket.setClosedCallback(new ClosedCallback(this));
		task.client.socket.setDataCallback(new DataMessageCallback(this));
		task.client.socket.setEndCallback(new EndCallback(this));

		task.client.connecting = false;

		// onOpen marks the client connected, starts the ping timer and notifies the listeners.
		task.client.onOpen();
	}
}
