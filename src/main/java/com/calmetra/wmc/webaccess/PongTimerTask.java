package com.calmetra.wmc.webaccess;

import java.util.TimerTask;

/**
 * Timer task that ends the connection when nothing was received in time after a ping.
 */
final class PongTimerTask extends TimerTask
{
	final PingTimerTask pingTask;

	PongTimerTask(final PingTimerTask pingTask)
	{
		this.pingTask = pingTask;
	}

	@Override
	public final void run()
	{
		synchronized (pingTask.channel.timerLock)
		{
			// Example: last receive at 0, ping at about 8000, this check at about 12000. Since
			// 12000 > 4000, the connection ends.
			if (System.currentTimeMillis() - pingTask.channel.lastReceiveTime > pingTask.channel.pongTimeoutMs)
			{
				pingTask.channel.logger.debug("Web.ChannelClient", pingTask.channel.getTransportName() +
                        " Pong timer triggered, ending connection");
				// Calls the transport's disconnect, which also cancels the ping and pong timers.
				pingTask.channel.disconnect();
			}
		}
	}
}
