package com.calmetra.wmc.webaccess;

import com.koushikdutta.async.callback.CompletedCallback;

/**
 * Callback executed when the web socket has finished.
 * The callback is internal of a class that implements web socket connection.
 */
final class EndCallback implements CompletedCallback
{
	final WebSocketConnectHandler handler;

	EndCallback(final WebSocketConnectHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public final void onCompleted(final Exception e)
	{
		// Reports the same way as ClosedCallback: code -1, with a reason from the exception or a
		// fixed text.
		if (e != null)
			handler.task.client.onClose(-1, e.getMessage() != null ? e.getMessage() : e.toString());
		else
			handler.task.client.onClose(-1, "Websocket closed");
	}
}
