/*
 * Callbacks reporting a session's start, transfer progress, resulting file and thumbnail URLs, or
 * error.
 */
package com.meldalio.rcslib.core.api.enrichedcall;

public interface CallSessionListener
{
	void onStarted();

	void onProgress(long transferred, long total);

	void onFinished(String fileUrl, String thumbnailUrl);

	void onError();
}
