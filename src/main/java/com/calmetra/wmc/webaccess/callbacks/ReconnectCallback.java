package com.calmetra.wmc.webaccess.callbacks;

/**
 * Outcome of a websocket (re)connect attempt: onSuccess when the channel opens, onError with the
 * close code and reason when it closes first.
 */
public interface ReconnectCallback {

	void onError(int code, String message);

	void onSuccess();
}
