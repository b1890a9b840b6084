package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaListener;

/**
 * Events of a video player: decoder errors, a growing play delay and what the decoder needs from
 * the sender.
 */
public interface VideoPlayerListener extends MediaListener {

	/**
	 * Frames are played more than a second after they arrived
	 */
	void onHighDelay();

	/**
	 * The decoder needs a new intra frame (IDR) to go on decoding
	 */
	void onRequestInterFrame();

	void onRequestIncreaseBitRate();

	void onRequestDecreaseBitRate();
}
