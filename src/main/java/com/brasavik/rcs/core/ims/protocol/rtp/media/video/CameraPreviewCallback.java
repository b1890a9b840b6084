package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

/**
 * Callback on the preview 
 */
public interface CameraPreviewCallback {
	
	/**
	 * Callback on the preview
	 * 
	 * @param data data from the camera sensor
	 */
	public void onPreviewFrame(FrameBuffer data);
	
}
