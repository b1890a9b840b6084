/*
 * Runnable that asks the core's enriched calling service to reconnect the shared sketch session
 * with the stored ID; any failure, including a missing core instance, is only logged.
 */
package com.meldalio.rcslib.core.api.enrichedcall;

import com.brasavik.rcs.core.Core;

import timber.log.Timber;

final class ReconnectSketchTask implements Runnable
{
	final EnrichedCallApi owner;
	final String sessionId;

	ReconnectSketchTask(EnrichedCallApi owner, String sessionId)
	{
		this.owner = owner;
		this.sessionId = sessionId;
	}

	@Override
	public final void run()
	{
		try {
			Core.getInstance().getEnrichedCallingService().reconnectCallSharedSketch(this.sessionId);
		} catch (Exception e) {
			Timber.e(e, "Unexpected error");
		}
	}
}
