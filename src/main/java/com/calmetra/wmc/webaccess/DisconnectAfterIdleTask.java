package com.calmetra.wmc.webaccess;

import java.util.TimerTask;

/**
 * Task that disconnects both channels 2 seconds after the delayed timer was started.
 */
final class DisconnectAfterIdleTask extends TimerTask
{
	final WebAccess webAccess;

	DisconnectAfterIdleTask(final WebAccess webAccess)
	{
		this.webAccess = webAccess;
	}

	@Override
	public final void run()
	{
		// 2000 ms after delayedTimerStart. Both clients are used without a null check, so neither
		// may be null here.
		if ((System.currentTimeMillis() - webAccess.delayedTimerStart) >= 2000L)
		{
			webAccess.debug("Web.WebAccess", "Disconnecting after idle");
			webAccess.webSocketClient.disconnect();
			webAccess.webRtcClient.disconnect();
		}
	}
}
