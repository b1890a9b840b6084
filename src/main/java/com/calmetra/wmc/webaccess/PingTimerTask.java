package com.calmetra.wmc.webaccess;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task that sends a ping and, when nothing was received for too long, starts the pong timeout.
 */
final class PingTimerTask extends TimerTask
{
	final ChannelClient channel;

	PingTimerTask(final ChannelClient channel)
	{
		this.channel = channel;
	}

	@Override
	public final void run()
	{
		synchronized (channel.timerLock)
		{
            // The pong timeout starts only if nothing arrived since this timer was set. Any
            // received message cancels both timers anyway.
            if (System.currentTimeMillis() - channel.lastReceiveTime > channel.pingTimeoutMs)
            {
                channel.pongTimer = new Timer();
                channel.pongTimer.schedule(new PongTimerTask(this), channel.pongTimeoutMs);
            }
		}

		channel.logger.debug("Web.ChannelClient", channel.getTransportName() + " Ping timer triggered");
		// The ping is sent whether or not the pong timer was started.
		channel.sendText("ping");
	}
}
