/*
 * Video share events name the share by an int connectionId and carry the SDP text. The incoming
 * flag tells the direction.
 */
package com.calmetra.wmc.webaccess.listeners;

public interface WebAccessCallsEventsListener {

	void onIncomingVideoShare(int connectionId, String from, String sdp);

	void onVideoShareStateChanged(int connectionId, String peer, String state, String sdp, boolean incoming);

	void onUpdatedCallOptions(String peer);
}
