package com.brasavik.rcs.core.ims.service.richcall.image;

import com.brasavik.rcs.core.ims.service.ImsSessionListener;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;

/**
 * Events of an image sharing session
 */
public interface ImageTransferSessionListener extends ImsSessionListener {

	/**
	 * Transfer progress
	 *
	 * @param currentSize Bytes transferred so far
	 * @param totalSize Size of the image
	 */
	void handleSharingProgress(long currentSize, long totalSize);

	/**
	 * The image has been transferred
	 *
	 * @param filename Image file (the received file on the terminating side)
	 */
	void handleContentTransfered(String filename);

	/**
	 * The sharing failed
	 *
	 * @param error Error
	 */
	void handleSharingError(ContentSharingError error);
}
