/*
 * Holds what is needed to resume an outgoing HTTP file upload, built from a stored cursor row or
 * from the content being sent, and rejects a null transaction ID either way.
 */
package com.brasavik.rcs.provider.fthttp;

import com.brasavik.rcs.core.content.MmContent;

/**
 * Resume record for an outgoing HTTP file transfer: the transaction ID and the authentication
 * header the server gave the upload, and the local file
 */
public final class FtHttpResumeUpload extends FtHttpResume {

	private final String tid;

	/**
	 * Not checked for null, unlike tid.
	 */
	private final String authHeader;

	public FtHttpResumeUpload(FtHttpCursor cursor) {
		super(cursor);
		tid = cursor.getOuTid();
		authHeader = cursor.getAuthHeader();
		// Checked only after super(cursor) has already read the cursor.
		if (tid == null) {
			throw new IllegalArgumentException("Null argument");
		}
	}

	public FtHttpResumeUpload(MmContent content, String fileTransferId, String tid, String authHeader,
			byte[] fileThumbnail, String contact, String displayName, String chatId, String sessionId,
			String chatSessionId, String timestamp, boolean isGroup) {
		// Direction is always OUTGOING; file URL, encoding and size come from content.
		super(FtHttpDirection.OUTGOING, fileTransferId, content.getUrl(), content.getEncoding(),
				content.getSize(), fileThumbnail, contact, displayName, chatId, sessionId,
				chatSessionId, timestamp, isGroup);
		if (tid == null) {
			throw new IllegalArgumentException("Null argument");
		}
		this.tid = tid;
		this.authHeader = authHeader;
	}

	public String getTid() {
		return tid;
	}

	public String getAuthHeader() {
		return authHeader;
	}

	@Override
	public String toString() {
		// Leaves out the auth header.
		return "FtHttpResumeUpload [file=" + getFilename() + ", mimeType=" + getMimetype()
				+ ", size=" + getSize() + ", tid=" + tid + "]";
	}
}
