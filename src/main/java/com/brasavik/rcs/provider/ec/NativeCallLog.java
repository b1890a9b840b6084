package com.brasavik.rcs.provider.ec;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog.Calls;
import android.support.annotation.NonNull;

import com.brasavik.rcs.utils.AppUtils;
import com.brasavik.rcs.utils.logger.Logger;

public class NativeCallLog {
    private static final Logger logger = Logger.getLogger(NativeCallLog.class.getName());

    /**
     * Type code compared against Calls.TYPE to detect rejected calls.
     */
    final static int REJECTED_TYPE = 5;

	public static Uri CONTENT_URI = Calls.CONTENT_URI;

	final static String COLUMN_NUMBER = Calls.NUMBER;
	final static String COLUMN_DATE = Calls.DATE;

	final static String[] DEFAULT_PROJECTION = {
			NativeCallLog.COLUMN_NUMBER,
			Calls.TYPE,
			Calls.DURATION,
			Calls.NEW,
			NativeCallLog.COLUMN_DATE
	};

	static int delete(Context context, String whereString, String[] whereValues) {
		return context.getContentResolver().delete(
				Calls.CONTENT_URI, 
				whereString, 
				whereValues);
	}

	/**
	 * Newest call first. Only the first row is parsed.
	 */
	static LogEntry getLastCall(Context context) {
		return parseSingleEntry(
				context.getContentResolver().query(
						Calls.CONTENT_URI, 
						DEFAULT_PROJECTION, 
						null, 
						null, 
						NativeCallLog.COLUMN_DATE + " DESC")
				);
	}

	/**
	 * Returns null both without READ_CALL_LOG and when no call matches. PHONE_NUMBERS_EQUAL lets
	 * numbers match despite different formatting.
	 */
	public static LogEntry getLastCallFrom(Context context, String from) {
		
		if (!AppUtils.hasPermissions(context, Manifest.permission.READ_CALL_LOG)) {
			logger.debug("App does not have READ_CALL_LOG permission. Can't get last call from %s", from);
			return null;
		}

		return parseSingleEntry(
				context.getContentResolver().query(
						Calls.CONTENT_URI, 
						DEFAULT_PROJECTION, 
						"PHONE_NUMBERS_EQUAL(" + NativeCallLog.COLUMN_NUMBER + ",?)", 
						new String[]{from}, 
						NativeCallLog.COLUMN_DATE + " DESC")
				);
	}

	/**
	 * Get the number of missed calls who are marks as new
	 * @param context 
	 * @return integer of missed calls (new)
	 */
	public static int getNewMissedCallsCount(@NonNull final Context context) {

		// A missing permission reads as zero missed calls, not as an error.
		if (!AppUtils.hasPermissions(context, Manifest.permission.READ_CALL_LOG)) {
			logger.warn("No permission granted to read call log");
			return 0;
		}

		// Only the row count is used, so a null projection costs nothing beyond the query.
		Cursor cursor = context.getContentResolver().query(
				Calls.CONTENT_URI,
				null,
				Calls.TYPE + "=" + Calls.MISSED_TYPE + " AND " + Calls.NEW + "=1",
				null,
				null
		);

		if (cursor != null) {
			try {
				return cursor.getCount();
			} finally {
				cursor.close();
			}
		} else {
			return 0;
		}
	}

	/**
	 * Mark new calls as old.
	 */
	public static int markNewCallsAsOld(Context context) {

		// Only read permission is checked here.
		if (!AppUtils.hasPermissions(context, Manifest.permission.READ_CALL_LOG)) {
			logger.debug("App does not have READ_CALL_LOG permission. Can't mark new call as old");
			return 0;
		}

		ContentValues values = new ContentValues();
		values.put(Calls.NEW, "0");

		// Any exception thrown by the resolver update is logged, and 0 rows is returned.
		try {
			return context.getContentResolver().update(Calls.CONTENT_URI, values, Calls.NEW + "=?", new String[]{"1"});
		} catch (Exception e) {
			logger.warn("problem marking entry", e);
		}

		return 0;
	}

	/**
	 * The cursor must sit on a row and contain every DEFAULT_PROJECTION column. The cursor is
	 * neither moved nor closed here.
	 */
	static LogEntry parseCursor(Cursor cursor) {
		LogEntry entry = new LogEntry();
		entry.number = cursor.getString(cursor.getColumnIndex(NativeCallLog.COLUMN_NUMBER));
		entry.type = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
		entry.duration = cursor.getInt(cursor.getColumnIndex(Calls.DURATION));
		entry.isNew = cursor.getInt(cursor.getColumnIndex(Calls.NEW)) == 1;
		entry.date = cursor.getLong(cursor.getColumnIndex(NativeCallLog.COLUMN_DATE));

		return entry;
	}

	/**
	 * Always closes the cursor. Returns null for a null or empty cursor.
	 */
	private static LogEntry parseSingleEntry(Cursor cursor) {
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					return parseCursor(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Queries all native logs
	 * @param context the current context
	 * @return the cursor with all native logs
	 */
	static Cursor queryAll(Context context){
		// Oldest call first. The caller owns the returned cursor and must close it.
		return context.getContentResolver().query(
				NativeCallLog.CONTENT_URI,
				NativeCallLog.DEFAULT_PROJECTION,
				null,
				null,
				NativeCallLog.COLUMN_DATE + " ASC");

	}

	public static class LogEntry {
		private String number;
		private int type;
		private int duration;
		private boolean isNew;
		private long date;

		public LogEntry() {}

		public boolean isMissedType() {
			return type == Calls.MISSED_TYPE;
		}

		public boolean isOutgoingType() {
			return type == Calls.OUTGOING_TYPE;
		}

		public boolean isIncomingType() {
			return type == Calls.INCOMING_TYPE;
		}

		public boolean isRejectedType() {
			return type == REJECTED_TYPE;
		}

		/**
		 * Checks if the call was unanswered by the current user. Call is supposed as unanswered when one of the following conditions is met:
		 *  - it is a missed call
		 *  - it is a rejected call
		 *  - the call duration is zero. This is the case when the call was picked up but another subscriber on the line.
		 *  It may also be the case when the native phone app cut down the call (when the call is answered on another subscriber)
		 *  - the device runs API level 21
		 * @return true if the call was unanswered by the current user, else false
		 */
		public boolean isUnanswered() {
			// On API level 21, every call counts as unanswered, whatever its type or duration. A
			// zero duration also counts, even for an answered incoming or outgoing call.
			return isMissedType() || isRejectedType() || duration == 0 || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
		}

		public String getNumber() {
			return number;
		}

		public int getDuration() {
			return duration;
		}

		public long getDate() {
			return date;
		}

		public boolean isNew() {
			return isNew;
		}

		@Override
		public String toString() {
			return "{ number='" + number + '\'' +
					", type=" + type +
					", duration=" + duration +
					", isNew=" + isNew +
					", date=" + date +
					" }";
		}
	}
}
