package com.calmetra.wmc.webaccess;

import com.koushikdutta.async.http.WebSocket;

/**
 * Callback that handles incoming message as String type.
 * The callback is internal of a class that implements web socket connection.
 */
final class StringMessageCallback implements WebSocket.StringCallback
{
	final WebSocketConnectHandler handler;

	StringMessageCallback(final WebSocketConnectHandler handler)
	{ this.handler = handler; }

	/**
	 * Passes every text frame on; ping and pong are filtered in ChannelClient.onTextMessage.
	 */
	@Override
	public final void onStringAvailable(final String s)
	{ handler.task.client.onTextMessage(s); }
}
