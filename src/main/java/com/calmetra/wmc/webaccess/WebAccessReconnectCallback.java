package com.calmetra.wmc.webaccess;

import com.calmetra.wmc.webaccess.callbacks.ReconnectCallback;

/**
 * Callback of the reconnect that logout makes to send its exit: once the attempt has finished,
 * whether it succeeded or failed, it leaves idle mode and finishes the logout.
 */
final class WebAccessReconnectCallback implements ReconnectCallback
{
	final WebAccess webAccess;

	WebAccessReconnectCallback(final WebAccess webAccess)
	{
		this.webAccess = webAccess;
	}

	@Override
	public final void onError(final int code, final String message)
	{
		// A failed reconnect is handled exactly like a success, so idle mode is left either way.
		onSuccess();
	}

	@Override
	public final void onSuccess()
	{
		webAccess.idle = false;
		webAccess.logoutInternal(true);
	}
}
