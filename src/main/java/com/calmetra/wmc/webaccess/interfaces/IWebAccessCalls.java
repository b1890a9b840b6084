/*
 * Calls and new video shares are addressed by peer, while an existing video share is addressed by
 * an int id. subscribe registers one events listener, and unsubscribe takes no argument.
 */
package com.calmetra.wmc.webaccess.interfaces;

import com.calmetra.wmc.webaccess.listeners.WebAccessCallsEventsListener;
import com.calmetra.wmc.webaccess.objects.WebEntry;

/**
 * Call and video share operations the web client asks for. Results come back through the nested
 * callbacks as HTTP-style status codes.
 */
public interface IWebAccessCalls {

	void acceptCall(String peer, SimpleCallsCallback callback);

	void acceptVideoShare(int id, String sdp, SimpleCallsCallback callback);

	/**
	 * Synchronous check with no callback, unlike accept, hang-up and start.
	 */
	boolean canVideoShare(String peer);

	void hangUpCall(String peer, SimpleCallsCallback callback);

	/**
	 * Reject and terminate return nothing and take no callback.
	 */
	void rejectVideoShare(int id);

	void sendCallComposerImage(String composerId, WebEntry entry, StartCallCallback callback);

	void startCallWithComposer(String composerId, WebEntry entry, StartCallCallback callback);

	void startVideoShare(String peer, String sdpOffer, SimpleCallsCallback callback);

	void subscribe(WebAccessCallsEventsListener listener);

	void terminateVideoShare(int id);

	void unsubscribe();

	/**
	 * The controllers put code under status in both outcomes and add description only when result
	 * is false.
	 */
	interface SimpleCallsCallback {
		void onResult(boolean result, int code, String description);
	}

	/**
	 * onCallResult carries the id of the started call. onFailed carries a status code and a reason
	 * in its place.
	 */
	interface StartCallCallback {
		void onCallResult(String callId);

		void onFailed(int code, String description);
	}
}
