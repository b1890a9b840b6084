package com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264;

import com.brasavik.rcs.core.ims.protocol.rtp.media.CodedSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoOrientation;

/**
 * A received H.264 sample: the payload of an RTP packet, or once depacketized one whole NAL unit,
 * with the video orientation it was sent with, if any.
 */
public class H264CodedSample extends CodedSample {
	/**
	 * Type of the NAL unit (or RTP payload structure) the data starts with, null for no data
	 */
	public NalUnitType nalType;
	public final VideoOrientation videoOrientation;

	public H264CodedSample(byte[] data, long timestamp, long sequenceNumber, VideoOrientation videoOrientation) {
		super(data, timestamp, sequenceNumber);
		this.videoOrientation = videoOrientation;
		if (data != null && data.length > 0) {
			this.nalType = NalUnitHeader.extract(data).getNalUnitType();
		}
	}

	@Override
	public String toString() {
		return "H264 Coded Sample: {timestamp:" + timestamp + ", type: " + nalType + ", size: " + (data == null ? 0 : data.length)
				+ ", orientation: " + videoOrientation + "}";
	}
}
