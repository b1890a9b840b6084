package com.brasavik.rcs.provider.fthttp;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names of the fthttp_upload table. FtHttpTransferHelper writes rows under the same literal
 * strings, so a rename must be made in both places. getUploadInfo reads DEFAULT_PROJECTION by
 * position 0 to 8 and leaves out _id, so its order must not change.
 */
public interface FtHttpUploadColumns extends BaseColumns {

	/**
	 * Table name
	 */
	public static final String TABLE = "fthttp_upload";

	/**
	 * Content URI for this table
	 */
	public static final Uri CONTENT_URI = Uri
			.parse(FtHttpProvider.CONTENT_URI_BASE + "/" + TABLE);

	/**
	 * session ID of the file transfer
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String SESSION_ID = "session_id";

	/**
	 * Message ID of the file transfer
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String MESSAGE_ID = "message_id";

	/**
	 * Contact
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String CONTACT = "contact";

	/**
	 * File name
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String FILE_NAME = "file_name";

	/**
	 * File url
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String FILE_URL = "file_url";

	/**
	 * File type
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String FILE_TYPE = "file_type";

	/**
	 * File subtype
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String FILE_SUBTYPE = "file_subtype";

	/**
	 * File size
	 * <P>
	 * Type: INTEGER
	 * </P>
	 */
	public static final String FILE_SIZE = "file_size";

	/**
	 * File thumb
	 * <P>
	 * Type: INTEGER
	 * </P>
	 */
	public static final String FILE_THUMB = "file_thumb";

	/**
	 * File disposition
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String FILE_DISPOSITION = "file_disposition";

	/**
	 * Default sort order of this table
	 */
	public static final String DEFAULT_ORDER = "_id";

	/**
	 * Projection to get the needed columns
	 */
	static final String[] DEFAULT_PROJECTION = new String[] { MESSAGE_ID,
			CONTACT, FILE_NAME, FILE_URL, FILE_TYPE, FILE_SIZE, FILE_THUMB,
			FILE_SUBTYPE, FILE_DISPOSITION };
}
