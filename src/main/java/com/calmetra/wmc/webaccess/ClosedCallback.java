package com.calmetra.wmc.webaccess;

import com.koushikdutta.async.callback.CompletedCallback;

/**
 * Callback executed when the connection is closed.
 * The callback is internal of a class that implements web socket connection.
 */
final class ClosedCallback implements CompletedCallback
{
	final WebSocketConnectHandler handler;

	ClosedCallback(final WebSocketConnectHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public final void onCompleted(final Exception e)
	{
		// Always reports code -1. The reason is the exception message, its toString, or "Websocket
		// closed".
		if (e != null)
			handler.task.client.onClose(-1, e.getMessage() != null ? e.getMessage() : e.toString());
		else
			handler.task.client.onClose(-1, "Websocket closed");
	}
}
