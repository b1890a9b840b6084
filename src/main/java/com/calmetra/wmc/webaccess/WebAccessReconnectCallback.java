package com.calmetra.wmc.webaccess;

import com.calmetra.wmc.webaccess.callbacks.ReconnectCallback;

/**
 * Callback that leaves idle mode once a reconnect attempt has finished, whether it succeeded or failed.
 */
final class WebAccessReconnectCallback implements ReconnectCallback
{
	final WebAccess webAccess;

	WebAccessReconnectCallback(final WebAccess webAccess)
	{
		this.webAccess = webAccess;
	}

	@Override
	public final void onError(final int transactionId, final String message)
	{
		// A failed reconnect is handled exactly like a success, so idle mode is left either way.
		onSuccess();
	}

	@Override
	public final void onSuccess()
	{
		webAccess.idle = false;
		WebAccess.access$1900(webAccess);
	}
}
