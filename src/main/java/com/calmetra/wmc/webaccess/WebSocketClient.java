/*
 * WebSocket transport for ChannelClient. The connect, disconnect and send calls only hand tasks to
 * connectionMonitor. ConnectTask, WebSocketConnectHandler and the socket callbacks then set
 * socket, connecting and connected. isConnected needs both a socket and the connected flag.
 */
package com.calmetra.wmc.webaccess;

import android.content.Context;

import com.koushikdutta.async.http.WebSocket;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessLogger;

/**
 * Implementation of a WebSocket client to connect with Server.
 */
public final class WebSocketClient extends ChannelClient
{
	WebSocket socket;
	/**
	 * Set by connect and cleared by every path that ends a connect attempt, so a second connect
	 * while one is pending is ignored.
	 */
	boolean connecting = false;
	/**
	 * When this is null or empty, ConnectTask opens a new session with the token; otherwise it
	 * resumes the session with this id.
	 */
	String resumeId;

	public WebSocketClient(final IWebAccessLogger logger)
	{
		super(logger);
	}

	@Override
	public final void onOpen()
	{
		connected = true;
		super.onOpen();
	}

	@Override
	public final void onClose(final int code, final String reason)
	{
		// The flag follows the socket's real state, so a close reported while the socket is still
		// open leaves the client connected.
		connected = (socket != null && socket.isOpen());

		super.onClose(code, reason);
	}

	@Override
	public final void onTextMessage(final String text)
	{
		super.onTextMessage(text);
	}

	public final synchronized void connect(final String encodedData, final String token, final Context context)
	{
		if (connecting)
		{
			logger.debug("Web.WebSocketClient", "WebSocket already connecting");
			return;
		}

		connecting = true;
		connectionMonitor.execute(new ConnectTask(this, context, token, encodedData));
	}

	@Override
	public final void onBinaryMessage(final byte[] binaryData)
	{
		super.onBinaryMessage(binaryData);
	}

	@Override
	public final void disconnect()
	{
		super.disconnect();
		connectionMonitor.execute(new DisconnectTask(this));
	}

	@Override
	public final void sendText(final String data)
	{
		connectionMonitor.execute(new SendTextTask(this, data));
	}

	@Override
	public final void sendBinary(final byte[] data)
	{
		connectionMonitor.execute(new SendBinaryTask(this, data));
	}

	public final void setResumeId(final String resumeId)
	{
		this.resumeId = resumeId;
	}

	@Override
	public final boolean isConnected()
	{
		return (socket != null) && connected;
	}

	@Override
	final protected String getTransportName()
	{
		return "WebSocket";
	}

	public final String getResumeId()
	{
		return resumeId;
	}
}
