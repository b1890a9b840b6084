/*
 * Marks a decoded H.264 picture, passing its timestamp to DecodedSample and adding no state.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264;

import com.brasavik.rcs.core.ims.protocol.rtp.media.DecodedSample;

/**
 * A decoded H.264 picture.
 */
public class H264DecodedSample extends DecodedSample {

	public H264DecodedSample(long timestamp) {
		super(timestamp);
	}
}
