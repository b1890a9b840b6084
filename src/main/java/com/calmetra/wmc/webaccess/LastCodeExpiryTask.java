package com.calmetra.wmc.webaccess;

import java.util.TimerTask;

/**
 * Timer task that drops the last generated code when its validity ends.
 */
final class LastCodeExpiryTask extends TimerTask
{
	final WebAccess webAccess;

	LastCodeExpiryTask(final WebAccess webAccess)
	{
		this.webAccess = webAccess;
	}

	@Override
	public final void run()
	{
		webAccess.debug("Web.WebAccess", "Last code expired");
		webAccess.lastCode = null;
		// The timer served this one code only; cancelling it ends its thread.
		if (webAccess.lastCodeTimer != null)
		{
			webAccess.lastCodeTimer.cancel();
			webAccess.lastCodeTimer = null;
		}
	}
}
