package com.brasavik.rcs.core.ims.protocol.rtp.media.audio;

/**
 * AMRWBConfig is a simple class used for pass the audio configuration
 *
 */
public class AMRWBConfig {

	/**
	 * Payload
	 */
	public static final int PAYLOAD = 126;

	/**
	 * SampleRate
	 */
	public static final int SAMPLE_RATE= 16000;

	/**
	 * Codec name
	 */
	public static final String CODEC_NAME="AMR-WB";
	
	/**
	 * Mime type
	 */
	public static final String MIME_TYPE = "audio/amr-wb";
	
	/**
	 * Frame sizes in bits, indexed by frame type
	 */
	public static final int[] FRAME_BITS = {132, 177, 253, 285, 317, 365, 397, 461, 477};


	/**
	 * Return the frame type given a table of content
	 *
	 * @param toc the table of content
	 * @return the frame type
	 */
	public static int getFrameType(byte toc) {
		// Frame type sits in bits 3 to 6 of the TOC byte. The mask also drops the sign bits that
		// the byte shift carries in. For example, 0x44 gives 8.
		return (toc >> 3) & 0b1111; 
	}

	/**
	 * Return the quality given a table of content
	 *
	 * @param toc the table of content
	 * @return the quality
	 */
	public static int getQuality(byte toc) {
		// Quality is bit 2 of the TOC byte. For example, 0x44 gives 1.
		return (toc >> 2) & 1;
	}

}
