package com.calmetra.wmc.webaccess;

import java.util.TimerTask;

/**
 * Timer task that enters idle mode once 5 minutes have passed since the idle timer was started.
 */
final class EnterIdleTask extends TimerTask
{
	final WebAccess webAccess;

	EnterIdleTask(final WebAccess webAccess)
	{
		this.webAccess = webAccess;
	}

	@Override
	public final void run()
	{
		// 300000 ms is five minutes since idleTimerStart.
		if ((System.currentTimeMillis() - webAccess.idleTimerStart) >= 300000L &&
				webAccess.connectionManager.canEnterIdle())
		{
			webAccess.debug("Web.WebAccess", "Entering idle mode");
			// The idle message goes out over WebRTC before idle is set and the idle timer is
			// stopped.
			webAccess.sendData(webAccess.createTransactionId(), "devtidle", webAccess.webRtcClient, false, false);
			webAccess.idle = true;
			webAccess.stopIdleDisconnectTimer();
			webAccess.startDelayedDisconnectTimer();
		}
	}
}
