/*
 * Callbacks for a channel's open, incoming text and close; each call passes the ChannelClient it
 * concerns, so one listener can tell several channels apart.
 */
package com.calmetra.wmc.webaccess.listeners;

import com.calmetra.wmc.webaccess.ChannelClient;

public interface WebSocketListener {
	void onClose(final int code,final String reason, final ChannelClient channel);
	void onOpen(ChannelClient channel);
	void onTextMessage(final String payload, final ChannelClient channel);
}
