package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

/**
 * Thumbnail part of a file transfer info document: where the thumbnail is on the content server,
 * until when, its MIME type and size.
 */
public class FileTransferHttpThumbnail {

	private int size = 0;
	private String type = null;
	private String url = null;
	private long validity = 0L;

	public int getThumbnailSize() {
		return size;
	}

	public void setThumbnailSize(int size) {
		this.size = size;
	}

	public String getThumbnailType() {
		return type;
	}

	public void setThumbnailType(String type) {
		this.type = type;
	}

	public String getThumbnailUrl() {
		return url;
	}

	public void setThumbnailUrl(String url) {
		this.url = url;
	}

	/**
	 * Time in milliseconds until which the thumbnail can be downloaded
	 */
	public long getThumbnailValidity() {
		return validity;
	}

	public void setThumbnailValidity(long validity) {
		this.validity = validity;
	}
}
