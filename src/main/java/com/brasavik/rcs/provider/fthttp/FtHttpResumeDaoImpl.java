package com.brasavik.rcs.provider.fthttp;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.brasavik.rcs.utils.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the resume records of the HTTP file transfers in the fthttp table
 */
public class FtHttpResumeDaoImpl {

	/**
	 * Content URI of the resume records
	 */
	public static final Uri CONTENT_URI = Uri.parse(FtHttpProvider.CONTENT_URI_BASE + "/" + FtHttpProvider.TABLE);

	private static FtHttpResumeDaoImpl instance = null;

	private final ContentResolver cr;

	private final Logger logger = Logger.getLogger(getClass().getName());

	public static synchronized FtHttpResumeDaoImpl createInstance(Context context) {
		if (instance == null) {
			instance = new FtHttpResumeDaoImpl(context);
		}
		return instance;
	}

	public static FtHttpResumeDaoImpl getInstance() {
		return instance;
	}

	private FtHttpResumeDaoImpl(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * Keeps a resume record
	 *
	 * @param ftHttpResume Record
	 * @return URI of the record, or null when it could not be kept
	 */
	public Uri insert(FtHttpResume ftHttpResume) {
		ContentValues values = new ContentValues();
		values.put(FtHttpCursor.DIRECTION, ftHttpResume.getDirection().getValue());
		values.put(FtHttpCursor.MESSAGE_ID, ftHttpResume.getFileTransferId());
		values.put(FtHttpCursor.FILENAME, ftHttpResume.getFilename() != null ? ftHttpResume.getFilename() : "");
		values.put(FtHttpCursor.TYPE, ftHttpResume.getMimetype());
		values.put(FtHttpCursor.SIZE, ftHttpResume.getSize());
		values.put(FtHttpCursor.THUMBNAIL, ftHttpResume.getThumbnail());
		values.put(FtHttpCursor.CONTACT, ftHttpResume.getContact());
		values.put(FtHttpCursor.DISPLAY_NAME, ftHttpResume.getDisplayName());
		values.put(FtHttpCursor.CHATID, ftHttpResume.getChatId());
		values.put(FtHttpCursor.SESSION_ID, ftHttpResume.getSessionId());
		values.put(FtHttpCursor.CHAT_SESSION_ID, ftHttpResume.getChatSessionId());
		values.put(FtHttpCursor.IS_GROUP, ftHttpResume.isGroup() ? 1 : 0);
		values.put(FtHttpCursor.DATE, toDate(ftHttpResume.getTimestamp()));
		if (ftHttpResume instanceof FtHttpResumeDownload) {
			values.put(FtHttpCursor.IN_URL, ((FtHttpResumeDownload) ftHttpResume).getUrl());
		} else if (ftHttpResume instanceof FtHttpResumeUpload) {
			values.put(FtHttpCursor.OU_TID, ((FtHttpResumeUpload) ftHttpResume).getTid());
			values.put(FtHttpCursor.AUTH_HEADER, ((FtHttpResumeUpload) ftHttpResume).getAuthHeader());
		}
		if (logger.isActivated()) {
			logger.debug("Keep resume record " + ftHttpResume);
		}
		return cr.insert(CONTENT_URI, values);
	}

	/**
	 * The date column holds the timestamp in milliseconds. A timestamp is a number of
	 * milliseconds or a local date such as "2020-05-01T10:00:00"; any other is stored as now.
	 */
	private static long toDate(String timestamp) {
		if (timestamp == null) {
			return System.currentTimeMillis();
		}
		try {
			return Long.parseLong(timestamp);
		} catch (NumberFormatException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(timestamp).getTime();
			} catch (ParseException e2) {
				return System.currentTimeMillis();
			}
		}
	}

	/**
	 * Returns every resume record, oldest first
	 *
	 * @return Records
	 */
	public List<FtHttpResume> queryAll() {
		List<FtHttpResume> result = new ArrayList<>();
		Cursor c = cr.query(CONTENT_URI, null, null, null, FtHttpCursor.DATE);
		if (c == null) {
			return result;
		}
		FtHttpCursor cursor = new FtHttpCursor(c);
		try {
			while (cursor.moveToNext()) {
				try {
					if (cursor.getDirection() == FtHttpDirection.INCOMING) {
						result.add(new FtHttpResumeDownload(cursor));
					} else {
						result.add(new FtHttpResumeUpload(cursor));
					}
				} catch (IllegalArgumentException e) {
					// A record missing its URL or transaction ID can't be resumed
					if (logger.isActivated()) {
						logger.warn("Invalid resume record " + cursor.getId(), e);
					}
				}
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Deletes the resume record of a transfer
	 *
	 * @param ftHttpResume Record
	 * @return Number of records deleted
	 */
	public int delete(FtHttpResume ftHttpResume) {
		return cr.delete(CONTENT_URI, FtHttpCursor.MESSAGE_ID + "=? AND " + FtHttpCursor.DIRECTION + "=?",
				new String[] {ftHttpResume.getFileTransferId(), String.valueOf(ftHttpResume.getDirection().getValue())});
	}
}
