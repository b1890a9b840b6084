package com.brasavik.rcs.core.ims.protocol.rtp.media.audio;

import com.brasavik.rcs.core.ims.protocol.rtp.media.DecodedSample;

/**
 * Decoded audio sample contains the timestamp of the sample and the raw audio data
 *
 */
public class DecodedAudioSample extends DecodedSample {
	
	/**
	 * Raw data
	 */
	public final byte[] frameData;
	
	/**
	 * Construct a new decoded audio frame.
	 * 
	 * @param timestamp the sample timestamp
	 * @param frameData the raw audio data
	 * @param length the length of the audio data
	 */
	public DecodedAudioSample(long timestamp, byte[] frameData, int length) {
		// The array is stored as given. Only the first length bytes are valid audio.
		super(timestamp);
		this.frameData = frameData;
		this.frameLength = length;
	}
	/**
	 * AudioLength
	 */
	public final int frameLength;

}
