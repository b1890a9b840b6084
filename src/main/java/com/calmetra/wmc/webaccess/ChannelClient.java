/*
 * Keeps a text or binary channel alive and passes its events on to listeners. The open event and
 * every incoming message restart an 8-second ping timer under timerLock. When that timer fires,
 * PingTimerTask sends "ping" and, after that much silence, arms a 4-second pong timer whose
 * PongTimerTask calls disconnect. The messages "ping" and "pong" are handled here, and all other
 * messages go on to the listeners. Subclasses supply sending, the connection state and a transport
 * name.
 */
package com.calmetra.wmc.webaccess;

import com.calmetra.wmc.webaccess.interfaces.IWebAccessLogger;
import com.calmetra.wmc.webaccess.listeners.WebSocketListener;
import com.calmetra.wmc.webaccess.utils.ConnectionMonitor;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class for channel clients. Provides the ping/pong keep-alive and the
 * listener notifications shared by all transports.
 */
public abstract class ChannelClient
{
	/**
	 * Copy-on-write, so a listener added while a notification loop is running doesn't disturb that
	 * loop.
	 */
	private List<WebSocketListener> listeners = new CopyOnWriteArrayList();
	protected boolean connected;
	private Timer pingTimer;
	Timer pongTimer;
	protected int pingTimeoutMs = 8000;
	protected int pongTimeoutMs = 4000;
	final Object timerLock = new Object();
	long lastReceiveTime;
    protected IWebAccessLogger logger;
	protected ConnectionMonitor connectionMonitor;

	public ChannelClient(final IWebAccessLogger logger)
	{
	    this.logger = logger;
	    this.connectionMonitor = new ConnectionMonitor(logger);
		this.connectionMonitor.initialize();
	}

	// Restarts the ping timer on every received message and answers
	// ping/pong control messages. Returns true for a control message.
	private boolean handleControlMessage(final String text)
	{
		synchronized (timerLock)
		{
            lastReceiveTime = System.currentTimeMillis();

            // Any message proves the link is alive, so both the pending ping and any armed pong
            // timeout are dropped. A cancelled Timer can't be reused, hence the fresh one below.
            cancelTimers();

            pingTimer = new Timer();
            pingTimer.schedule(new PingTimerTask(this), pingTimeoutMs);
		}

		if (text.equals("ping"))
		{
			logger.debug("Web.ChannelClient", getTransportName() + " Ping received, pong sent");
			sendText("pong");
			return true;
		}
		else if (text.equals("pong"))
		{
			logger.debug("Web.ChannelClient", getTransportName() + " Pong received");
			return true;
		}

		return false;
	}

	public void onOpen()
	{
		// An empty string is neither control word, so this only starts the ping timer before the
		// listeners are told.
		handleControlMessage("");
		for (WebSocketListener webSocketListener : listeners)
			webSocketListener.onOpen(this);

	}

	public void onClose(final int code, final String reason)
	{
        cancelTimers();

		for (WebSocketListener webSocketListener : listeners)
			webSocketListener.onClose(code, reason, this);
	}

	public final void addListener(final WebSocketListener l)
	{listeners.add(l); }

	public void onTextMessage(final String text)
	{
		if (!handleControlMessage(text))
			for (WebSocketListener webSocketListener : listeners)
				webSocketListener.onTextMessage(text, this);
	}

	public void onBinaryMessage(final byte[] binaryData)
	{
		// Binary frames are decoded as UTF-8, so "ping" and "pong" work in either frame type, and
		// any other binary data reaches listeners through onTextMessage.
		final String binaryMsg = new String(binaryData, Charset.forName("UTF-8"));

		if (!handleControlMessage(binaryMsg))
			for (WebSocketListener webSocketListener : listeners)
				webSocketListener.onTextMessage(binaryMsg, this);
	}

	public void disconnect()
	{ cancelTimers(); }

	public abstract void sendText(String text);

    public abstract void sendBinary(byte[] binaryData);

	public abstract boolean isConnected();

	protected abstract String getTransportName();

	protected final void cancelTimers()
	{
		synchronized (timerLock)
		{
			if (pingTimer != null)
			{
				pingTimer.cancel();
				pingTimer.purge();
			}

			if (pongTimer != null)
			{
				pongTimer.cancel();
				pongTimer.purge();
			}
		}
	}
}
