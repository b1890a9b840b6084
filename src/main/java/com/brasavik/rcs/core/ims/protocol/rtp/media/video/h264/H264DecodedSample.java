package com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264;

import com.brasavik.rcs.core.ims.protocol.rtp.media.DecodedSample;

/**
 * A decoded H.264 picture of the given size.
 */
public class H264DecodedSample extends DecodedSample {
	public final int width;
	public final int height;

	public H264DecodedSample(long timestamp, int width, int height) {
		super(timestamp);
		this.width = width;
		this.height = height;
	}
}
