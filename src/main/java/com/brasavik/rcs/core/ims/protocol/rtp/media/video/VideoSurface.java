package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

import android.graphics.Bitmap;

/**
 * A view that shows the incoming video, picture by picture.
 */
public interface VideoSurface {

	/**
	 * @return True once the view can show pictures
	 */
	boolean isReady();

	/**
	 * Shows a decoded picture
	 *
	 * @param bitmap Picture
	 */
	void setImage(Bitmap bitmap);

	/**
	 * Clears the picture shown
	 */
	void clearImage();
}
