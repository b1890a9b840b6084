/*
 * Error callback; MediaSender implements it to pass errors on to its own listener.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media;

public interface MediaListener {
	void onError();
}
