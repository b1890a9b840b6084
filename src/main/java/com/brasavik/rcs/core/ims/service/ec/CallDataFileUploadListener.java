package com.brasavik.rcs.core.ims.service.ec;

import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpUploadTransferEventListener;

/**
 * Events of the upload of a file that call data points at, such as a call composer picture.
 */
public interface CallDataFileUploadListener extends HttpUploadTransferEventListener {

	/**
	 * The upload failed
	 */
	void onUploadFailed();

	/**
	 * The file is on the content server
	 *
	 * @param fileUrl Local URL of the uploaded file
	 * @param thumbnailUrl Local URL of its thumbnail, or null
	 */
	void onUploadFinished(String fileUrl, String thumbnailUrl);
}
