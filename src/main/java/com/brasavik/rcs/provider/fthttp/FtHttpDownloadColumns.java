/*
 * Names the columns of the pending downloads table and builds its content URI from
 * FtHttpProvider.CONTENT_URI_BASE and TABLE, which FtHttpProvider maps to its DOWNLOAD match.
 */
package com.brasavik.rcs.provider.fthttp;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names of the fthttp_download table. FtHttpTransferHelper reads DEFAULT_PROJECTION by
 * position 0 to 15, so its order must not change.
 */
public interface FtHttpDownloadColumns extends BaseColumns {

	/**
	 * Table name
	 */
	public static final String TABLE = "fthttp_download";

	/**
	 * Content URI for this table
	 */
	public static final Uri CONTENT_URI = Uri
			.parse(FtHttpProvider.CONTENT_URI_BASE + "/" + TABLE);

	public static final String SESSION_ID = "session_id";
	public static final String MESSAGE_ID = "message_id";
	public static final String CONTACT = "contact";
	public static final String IMDN_RECORD_ROUTE = "imdn_record_route";
	public static final String REMOTE_INSTANCE_ID = "remote_intance_id";
	public static final String FILE_NAME = "file_name";
	public static final String FILE_URL = "file_url";
	public static final String FILE_EXPIRES = "file_expires";
	public static final String FILE_TYPE = "file_type";
	public static final String FILE_SUBTYPE = "file_subtype";
	public static final String FILE_SIZE = "file_size";
	public static final String FILE_DISPOSITION = "file_disposition";
	public static final String THUMB_URL = "thumb_url";
	public static final String THUMB_EXPIRES = "thumb_expires";
	public static final String THUMB_TYPE = "thumb_type";
	public static final String THUMB_SIZE = "thumb_size";
	public static final String THUMB_DOWNLOADED = "thumb_downloaded";

	/**
	 * The order differs from the order in which the columns are declared: index 0 is MESSAGE_ID, 5
	 * is FILE_URL, 8 is FILE_SIZE, 13 is THUMB_DOWNLOADED, 14 is FILE_SUBTYPE and 15 is
	 * FILE_DISPOSITION, 16 entries in all. _ID and SESSION_ID are not part of it. New columns go
	 * at the end so that earlier indices keep their meaning.
	 */
	static final String[] DEFAULT_PROJECTION = new String[] { MESSAGE_ID, CONTACT,
			IMDN_RECORD_ROUTE, REMOTE_INSTANCE_ID, FILE_NAME, FILE_URL, FILE_EXPIRES, FILE_TYPE,
			FILE_SIZE, THUMB_URL, THUMB_EXPIRES, THUMB_TYPE, THUMB_SIZE, THUMB_DOWNLOADED,
			FILE_SUBTYPE, FILE_DISPOSITION };
}
