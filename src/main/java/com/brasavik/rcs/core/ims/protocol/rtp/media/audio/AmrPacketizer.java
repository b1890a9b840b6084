package com.brasavik.rcs.core.ims.protocol.rtp.media.audio;

import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaPacketizer;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaSample;
import com.brasavik.rcs.utils.logger.Logger;

import local.rtp.packet.RtpPacket2;

/**
 * AmrPacketizer implementation 
 *
 */
public class AmrPacketizer implements MediaPacketizer {

	/**
	 * The logger
	 */
	private static final Logger logger = Logger.getLogger(AmrPacketizer.class.getName());

	/**
	 * Convert a media sample to a Rtp packet
	 *
	 * @param sample the media sample
	 */
	@Override
	public RtpPacket2[] process(MediaSample sample) {

		// We saves the 4 first bits of the frame type
		int FT = AMRWBConfig.getFrameType(sample.frame[0]);
		int Q = AMRWBConfig.getQuality(sample.frame[0]);
		byte[] data  = new byte[sample.frame.length];
		int frameIdx = 1;
		// Reverses the depacketizer layout. The top four bits are set to ones, F stays 0 for a
		// single frame, and the high three FT bits follow.
		data[0] = (byte) ((FT & 0b1110) >>> 1 | 0b11110000);
		// The lowest FT bit and Q fill the top two bits of the second byte. Speech bits start
		// after them.
		data[1] = (byte) ((FT & 0b1) << 7 | (Q & 0b1) << 6);
		// Each frame byte splits in two: its high six bits fill the current byte, and its low two
		// bits start the next byte. The output keeps the input length.
		for (int i = 1; i < sample.frame.length; i++) {
			int b=sample.frame[i]&0xFF;
			data[frameIdx] = (byte) ((data[frameIdx] & 0xC0) | (b&0xFC) >>> 2);
			if (++frameIdx<data.length) {
				data[frameIdx] = (byte) ((b & 0b11) << 6);
			}
		}


		RtpPacket2 packet=new RtpPacket2();
		packet.setData(data);
		packet.setMarker(sample.timestamp<=320);
		packet.setTimestamp(sample.timestamp);

		return new RtpPacket2[]{packet};
	}

}
