/*
 * Holds what is needed to resume an incoming HTTP file transfer download: the fields kept by
 * FtHttpResume plus the download URL. An instance is built from a live session, from explicit
 * fields, or from a stored cursor row, and each path rejects a null URL with an
 * IllegalArgumentException.
 */
package com.brasavik.rcs.provider.fthttp;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpFileTransferSession;

public final class FtHttpResumeDownload extends FtHttpResume {

	private final String url;

	public FtHttpResumeDownload(HttpFileTransferSession session,
			String fileTransferId, String timestamp, byte[] fileThumbnail,
			boolean isGroup) {
		// Takes the content, contact, display name and all three identifiers from the session, so
		// the session's content must already carry a URL.
		this(fileTransferId, fileThumbnail, session.getContent(), timestamp,
				session.getRemoteContact(), session.getRemoteDisplayName(),
				session.getContributionID(), session.getSessionID(),
				session.getChatSessionID(), isGroup);
	}

	public FtHttpResumeDownload(FtHttpCursor cursor) {
		super(cursor);
		// A restored row is read through its incoming URL column, and a row without one cannot be
		// resumed.
		url = cursor.getInUrl();
		if (url == null)
			throw new IllegalArgumentException("Null argument");
	}

	public FtHttpResumeDownload(String fileTransferId, byte[] fileThumbnail,
			MmContent content, String timestamp, String remoteContact,
			String remoteDisplayName, String contributionId, String sessionId,
			String chatSessionId, boolean isGroup) {
		// The direction is always INCOMING, and the MIME type and size come from the content's
		// encoding and size.
		super(FtHttpDirection.INCOMING, fileTransferId, content.getEncoding(), content
				.getSize(), fileThumbnail, remoteContact, remoteDisplayName,
				contributionId, sessionId, chatSessionId, timestamp, isGroup);
		url = content.getUrl();
		if (url == null)
			throw new IllegalArgumentException("Invalid argument");
	}

	
	/**
	 * The message ID is the file transfer ID itself.
	 */
	public final String getMessageId() {
		return getFileTransferId();
	}

	public final String getUrl() {
		return url;
	}

	@Override
	public final String toString() {
		return new StringBuilder("FtHttpResumeDownload [file=")
				.append(getFilename()).append(", mimeType=").append(getMimetype())
				.append(", size=").append(getSize()).append(", msgId=")
				.append(getFileTransferId()).append("]").toString();
	}
	
}
