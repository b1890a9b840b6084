package com.brasavik.rcs.core.ims.protocol.rtp.media;

public abstract class MediaEncoder {

	protected MediaSender mediaSender;

	/**
	 * Allocate resources for the media encoder.
	 */
	public abstract void prepare();

	/**
	 * Release resources used for the media encoder.
	 */
	public abstract void release();

	/**
	 * Starts the media encoder.
	 */
	public abstract void start();

	/**
	 * Send MediaSample to packetize and send it.
	 * 
	 * @param mediaSample sample to send
	 */
	protected void sendSample(final MediaSample mediaSample) {
		// Samples produced before setMediaSender is called, or while it is null, are dropped
		// without error.
		if (mediaSender != null) {
			mediaSender.send(mediaSample);
		}
	}

	public void setMediaSender(MediaSender mediaSender) {
		this.mediaSender = mediaSender;
	}
}
