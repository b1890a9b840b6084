/*
 * Wraps a cursor over the fthttp resume records and reads each column of the current row by name
 * instead of by position. Every getter resolves its column with getColumnIndexOrThrow on each
 * call, so a projection that lacks the column throws IllegalArgumentException instead of reading
 * another column's slot. The name constants are also the ContentValues keys that
 * FtHttpResumeDaoImpl uses when it inserts a record, so reads and writes use the same names.
 */
package com.brasavik.rcs.provider.fthttp;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Cursor over the resume records (fthttp table) with typed getters for the current row
 */
public class FtHttpCursor extends CursorWrapper {

	public static final String OU_TID = "ou_tid";
	public static final String IN_URL = "in_url";
	public static final String SIZE = "size";
	public static final String TYPE = "type";
	public static final String CONTACT = "contact";
	public static final String CHATID = "chatid";
	public static final String FILENAME = "filename";
	public static final String DIRECTION = "direction";
	public static final String DATE = "date";
	public static final String DISPLAY_NAME = "display_name";
	public static final String SESSION_ID = "session_id";
	public static final String THUMBNAIL = "thumbnail";
	public static final String MESSAGE_ID = "message_id";
	public static final String IS_GROUP = "is_group";
	public static final String CHAT_SESSION_ID = "chat_session_id";
	public static final String AUTH_HEADER = "auth_header";

	public FtHttpCursor(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Overload of the inherited getString(int) that takes a column name; it resolves the index
	 * first and then delegates.
	 */
	private String getString(String column) {
		return getString(getColumnIndexOrThrow(column));
	}

	/**
	 * _id has no name constant here; it is the row ID that FtHttpProvider also uses for item URIs.
	 */
	public long getId() {
		return getLong(getColumnIndexOrThrow("_id"));
	}

	public String getOuTid() {
		return getString(OU_TID);
	}

	public String getInUrl() {
		return getString(IN_URL);
	}

	public long getSize() {
		return getLong(getColumnIndexOrThrow(SIZE));
	}

	public String getType() {
		return getString(TYPE);
	}

	public String getContact() {
		return getString(CONTACT);
	}

	public String getChatid() {
		return getString(CHATID);
	}

	public String getFilename() {
		return getString(FILENAME);
	}

	/**
	 * The stored int goes through FtHttpDirection.valueOf: 0 gives INCOMING, 1 gives OUTGOING, and
	 * any other value gives null, which the FtHttpResume constructor rejects.
	 */
	public FtHttpDirection getDirection() {
		return FtHttpDirection.valueOf(getInt(getColumnIndexOrThrow(DIRECTION)));
	}

	public long getDate() {
		return getLong(getColumnIndexOrThrow(DATE));
	}

	public String getDisplayName() {
		return getString(DISPLAY_NAME);
	}

	public String getSessionId() {
		return getString(SESSION_ID);
	}

	public byte[] getThumbnail() {
		return getBlob(getColumnIndexOrThrow(THUMBNAIL));
	}

	public String getMessageId() {
		return getString(MESSAGE_ID);
	}

	/**
	 * Only a stored 1 counts as a group; 0 and any other value give false.
	 */
	public boolean isGroup() {
		return getInt(getColumnIndexOrThrow(IS_GROUP)) == 1;
	}

	public String getChatSessionId() {
		return getString(CHAT_SESSION_ID);
	}

	public String getAuthHeader() {
		return getString(AUTH_HEADER);
	}
}
