/*
 * Abstract base for the fields that download and upload resume records share; FtHttpResumeDaoImpl
 * writes them to the fthttp table and reads them back through FtHttpCursor. A record is built
 * either from values, with or without a file name, or from the current row of a cursor. Both paths
 * end in the full constructor, which requires a direction and a transfer ID and accepts null for
 * every other reference. The subclasses carry the download URL or the upload transaction ID.
 */
package com.brasavik.rcs.provider.fthttp;

/**
 * Resume record of an HTTP file transfer: what is needed to continue it after a restart
 */
public abstract class FtHttpResume {

	private final FtHttpDirection direction;

	/**
	 * Stored in the message_id column; FtHttpResumeDaoImpl.delete finds a record by this ID
	 * together with the direction.
	 */
	private final String fileTransferId;

	private final String filename;

	private final String mimetype;

	private final long size;

	private final byte[] thumbnail;

	private final String contact;

	private final String displayName;

	private final String chatId;

	private final String sessionId;

	private final String chatSessionId;

	/**
	 * Holds either a number of milliseconds or a local date text, which FtHttpResumeDaoImpl.toDate
	 * turns into milliseconds when the record is stored.
	 */
	private final String timestamp;

	private final boolean isGroup;

	protected FtHttpResume(FtHttpDirection direction, String fileTransferId, String mimetype,
			long size, byte[] thumbnail, String contact, String displayName, String chatId,
			String sessionId, String chatSessionId, String timestamp, boolean isGroup) {
		// Passes a null file name; FtHttpResumeDaoImpl stores a null file name as an empty string.
		this(direction, fileTransferId, null, mimetype, size, thumbnail, contact, displayName,
				chatId, sessionId, chatSessionId, timestamp, isGroup);
	}

	protected FtHttpResume(FtHttpDirection direction, String fileTransferId, String filename,
			String mimetype, long size, byte[] thumbnail, String contact, String displayName,
			String chatId, String sessionId, String chatSessionId, String timestamp, boolean isGroup) {
		// A null direction reaches this point when a row's direction column holds a value other
		// than 0 or 1; queryAll catches the exception and skips that row.
		if (direction == null || fileTransferId == null) {
			throw new IllegalArgumentException("Null argument");
		}
		this.direction = direction;
		this.fileTransferId = fileTransferId;
		this.filename = filename;
		this.mimetype = mimetype;
		this.size = size;
		this.thumbnail = thumbnail;
		this.contact = contact;
		this.displayName = displayName;
		this.chatId = chatId;
		this.sessionId = sessionId;
		this.chatSessionId = chatSessionId;
		this.timestamp = timestamp;
		this.isGroup = isGroup;
	}

	/**
	 * Record read from the current row of a cursor
	 */
	protected FtHttpResume(FtHttpCursor cursor) {
		// The transfer ID comes from the message_id column and the MIME type from the type column.
		// The date is turned into decimal text, so 1588327200000 becomes "1588327200000", which
		// toDate parses back with Long.parseLong.
		this(cursor.getDirection(), cursor.getMessageId(), cursor.getFilename(), cursor.getType(),
				cursor.getSize(), cursor.getThumbnail(), cursor.getContact(), cursor.getDisplayName(),
				cursor.getChatid(), cursor.getSessionId(), cursor.getChatSessionId(),
				String.valueOf(cursor.getDate()), cursor.isGroup());
	}

	public FtHttpDirection getDirection() {
		return direction;
	}

	public String getFileTransferId() {
		return fileTransferId;
	}

	public String getFilename() {
		return filename;
	}

	public String getMimetype() {
		return mimetype;
	}

	public long getSize() {
		return size;
	}

	public byte[] getThumbnail() {
		return thumbnail;
	}

	public String getContact() {
		return contact;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getChatId() {
		return chatId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getChatSessionId() {
		return chatSessionId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public boolean isGroup() {
		return isGroup;
	}
}
