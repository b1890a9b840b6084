package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

/**
 * Events of an upload to the content server.
 */
public interface HttpUploadTransferEventListener extends HttpTransferEventListener {

	/**
	 * The server accepted the transfer and the file is being sent
	 */
	void uploadStarted();
}
