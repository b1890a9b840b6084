package com.meldalio.rcslib.core.api.enrichedcall;

/**
 * Callbacks for progress, messages, errors and the end of a call session.
 */
public interface CallSessionListener
{
	void onEnded();

	void onProgress(long transferred, long total);

	void onMessage(String from, String message);

	void onError();
}
