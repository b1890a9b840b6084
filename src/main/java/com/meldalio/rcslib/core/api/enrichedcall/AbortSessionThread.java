package com.meldalio.rcslib.core.api.enrichedcall;

import com.brasavik.rcs.core.ims.service.ImsServiceSession;

/**
 * Worker thread responsible for abort a session.
 *
 */
final class AbortSessionThread extends Thread
{
	/**
	 * Call session to abort.
	 */
	final CallComposerSessionAdapter adapter;

	/**
	 * @param sessionAdapter Call session to abort.
	 */
	AbortSessionThread(CallComposerSessionAdapter sessionAdapter)
	{
		super();

		this.adapter = sessionAdapter;
	}

	/**
	 * Run from connect(). It always aborts the adapter's session with the fixed reason code 1.
	 */
	@Override
	public final void run()
	{
		// Termination reason code 1
		this.adapter.session.abortSession(ImsServiceSession.TERMINATION_BY_USER);
	}
}
