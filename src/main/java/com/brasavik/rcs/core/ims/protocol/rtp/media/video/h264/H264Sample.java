/*
 * Wraps one encoded H.264 payload as a media sample, optionally tagged with its NAL unit type, a
 * timestamp and the video orientation to send with it. The orientation is fixed at construction,
 * while the NAL type stays mutable.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264;

import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoOrientation;

public class H264Sample extends MediaSample
{
	public NalUnitType nalType;
	public final VideoOrientation videoOrientation;

	public H264Sample(byte[] sample) {
		super(sample);
		// With this form the orientation is null, so toString prints "orientation: null".
		videoOrientation = null;
	}

	public H264Sample(byte[] sample, VideoOrientation videoOrientation) {
		super(sample);
		this.videoOrientation = videoOrientation;
	}

	public H264Sample(byte[] sample, NalUnitType nalType, long timeStamp, VideoOrientation videoOrientation) {
		super(sample, timeStamp);
		this.nalType = nalType;
		this.videoOrientation = videoOrientation;
	}

    @Override
    public String toString() {
	    // A null frame is reported as size 0 instead of failing.
	    return "H264 Sample: {timestamp:" + timestamp + ", size: " + (frame == null ? 0 : frame.length) + ", orientation: " + videoOrientation + "}";
    }
}
