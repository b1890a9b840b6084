package com.calmetra.wmc.webaccess;

import com.calmetra.wmc.webaccess.callbacks.ReconnectCallback;

/**
 * Reconnect callback that forwards the result to an optional delegate.
 */
final class DelegatingReconnectCallback implements ReconnectCallback
{
	final WebAccess webAccess;
	final ReconnectCallback delegate;

	DelegatingReconnectCallback(final WebAccess webAccess, final ReconnectCallback delegate)
	{
		this.webAccess = webAccess;
		this.delegate = delegate;
	}

	@Override
	public final void onError(final int code, final String message)
	{
		// The delegate is optional; when it is null, both outcomes are ignored. Code and message
		// pass through unchanged.
		if (delegate != null)
			delegate.onError(code, message);
	}

	@Override
	public final void onSuccess()
	{
		if (delegate != null)
			delegate.onSuccess();
	}
}
