package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

/**
 * Events of an HTTP transfer to or from the content server.
 */
public interface HttpTransferEventListener {

	/**
	 * The transfer has started
	 */
	void httpTransferStarted();

	/**
	 * The transfer stopped because it was paused
	 */
	void httpTransferPaused();

	/**
	 * A paused transfer goes on
	 */
	void httpTransferResumed();

	/**
	 * Progress of the transfer
	 *
	 * @param currentSize Bytes transferred so far
	 * @param totalSize Total size in bytes
	 */
	void httpTransferProgress(long currentSize, long totalSize);
}
