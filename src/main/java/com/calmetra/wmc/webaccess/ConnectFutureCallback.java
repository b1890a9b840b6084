package com.calmetra.wmc.webaccess;

import com.koushikdutta.async.future.FutureCallback;

/**
 * Callback executed when the connection is completed.
 * The callback is internal of the connect task.
 */
final class ConnectFutureCallback implements FutureCallback
{
	final ConnectTask task;

	ConnectFutureCallback(final ConnectTask task)
	{
		this.task = task;
	}

	@Override
	public final void onCompleted(final Exception e, final Object result)
	{
		// Cleared on success and failure alike. A null message falls back to the exception's
		// toString.
		task.client.connecting = false;

		if (e != null)
			task.client.onClose(-1, e.getMessage() != null ? e.getMessage() : e.toString());
	}
}
