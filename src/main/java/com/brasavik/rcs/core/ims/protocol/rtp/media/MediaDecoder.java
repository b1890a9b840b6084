package com.brasavik.rcs.core.ims.protocol.rtp.media;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoOrientation;

public interface MediaDecoder {
	/**
	 * allocate CODEC resources
	 */
	void startDecoder();

	/**
	 * release CODEC resources
	 */
	void release();

	/**
	 * decode the media sample frame
	 * 
	 * @param codedFrame -
	 *            sample retrieved from the media player and to be decoded
	 * @return media sample decoded
	 */
	DecodedSample decode(CodedSample codedFrame);

	/**
	 * Receives resolution and orientation changes detected in the incoming stream.
	 */
	void setIncomingVideoPropertiesChanged(IncomingVideoPropertiesChanged incomingOrientation);

	/**
	 * MediaPlayer's player thread passes its MediaListener here, so decoder errors reach that
	 * listener.
	 */
	void setListener(MediaListener listener);

	interface IncomingVideoPropertiesChanged {
		void onIncomingResolutionChanged(int width, int height);

		void onIncomingOrientationChanged(VideoOrientation orientation, boolean portrait);
	}
}
