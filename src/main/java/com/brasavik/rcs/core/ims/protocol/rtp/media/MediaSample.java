package com.brasavik.rcs.core.ims.protocol.rtp.media;

/**
 * MediaSample represents a raw frame of the media stream
 */
public class MediaSample {
	public final byte[] frame;
	public long timestamp;
	public MediaSample(byte[] frame,long timestamp) {
		this.frame = frame;
		this.timestamp = timestamp;
	}
	/**
	 * timestamp stays 0 with this constructor.
	 */
	public MediaSample(byte[] frame) {
		this.frame = frame;
	}
}
