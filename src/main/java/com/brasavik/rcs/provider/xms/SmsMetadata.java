/*
 * Stores extra data for each SMS in a local SQLite table keyed by the SMS id: whether it is a
 * fallback for another message and that message's id, fallback content with a state, and link
 * metadata. Writers that may need to create a row use insert-or-ignore followed by update. Each id
 * therefore keeps one row, and a second write changes only the columns it supplies.
 */
package com.brasavik.rcs.provider.xms;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasavik.rcs.provider.RichProviderHelper;

public class SmsMetadata {

	public static final String TABLE = "sms_metadata";
	
	public class Columns {
		
		public static final String _ID = "_id";
		
		public static final String FALLBACK = "sms_fallback";

		public static final String FALLBACK_ORIGINAL_MESSAGE_ID = "sms_fallback_original_msg_id";
		
		public static final String FALLBACK_CONTENT = "sms_fallback_content";
		
		public static final String FALLBACK_CONTENT_STATE = "sms_fallback_content_state";

		public static final String LINKS_METADATA = "links_metadata";
	}
	
	public static void addAsSmsFallback(long sms_id, long msg_id) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Columns._ID, sms_id);
		values.put(Columns.FALLBACK, 1);
		values.put(Columns.FALLBACK_ORIGINAL_MESSAGE_ID, msg_id);
		
		// With CONFLICT_IGNORE, insertWithOnConflict returns -1 when the row already exists. The
		// update then overwrites only the fallback flag and original id, leaving content and links
		// as they were.
		long res = db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		
		if(res == -1) {
			db.update(TABLE, values, Columns._ID + "=?", new String[]{ String.valueOf(sms_id) });
		}
	}
	
	public static void deleteSmsMetadata(long sms_id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE, Columns._ID + "=?", new String[]{ String.valueOf(sms_id) });
	}
	
	public static String getLinksMetadata(long sms_id) {
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor c = db.query(TABLE, new String[]{ Columns.LINKS_METADATA }, Columns._ID + "=?", new String[]{ String.valueOf(sms_id) }, null, null, null);
		try {
			// A missing row and a null column both give null.
			if(c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} finally {
			if(c != null) {
				c.close();
				c = null;
			}
		}
		
		return null;
	}
	
	public static long getOriginalMsgId(long sms_id) {
		SQLiteDatabase db = getReadableDatabase();
		
		// Only rows flagged as fallback count. 0 is returned when none matches, so a missing row
		// looks the same as a stored id of 0.
		Cursor c = db.query(TABLE, new String[]{ Columns.FALLBACK_ORIGINAL_MESSAGE_ID }, Columns._ID + "=? AND " + Columns.FALLBACK + " = 1", new String[]{ String.valueOf(sms_id) }, null, null, null);
		try {
			if(c != null && c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			if(c != null) {
				c.close();
				c = null;
			}
		}
		
		return 0;
	}
	
	private static SQLiteDatabase getReadableDatabase() {
		return RichProviderHelper.getInstance().getReadableDatabase();
	}
	
	private static SQLiteDatabase getWritableDatabase() {
		return RichProviderHelper.getInstance().getWritableDatabase();
	}
	
	public static boolean isSmsFallback(long id) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE + " WHERE " + Columns._ID + "=? AND " + Columns.FALLBACK + " = 1", new String[]{ String.valueOf(id) });
		
		boolean isFallback = false;
		
		if(c != null) {
			// Counts rows instead of reading a value; any matching row makes the result true.
			isFallback = c.getCount() > 0;
			c.close();
			c = null;
		}
		
		return isFallback;
	}
	
	public static String readSmsFallbackContent(long id) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT " + Columns.FALLBACK_CONTENT + " FROM " + TABLE + " WHERE " + Columns._ID + "=? AND " + Columns.FALLBACK + " = 1", new String[]{ String.valueOf(id) });
		
		try {
			if(c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} finally {
			if(c != null) {
				c.close();
				c = null;
			}
		}
		
		return null;
	}
	
	public static int readSmsFallbackContentState(long id) {
		SQLiteDatabase db = getReadableDatabase();
		// Unlike readSmsFallbackContent, this does not require the fallback flag; -1 signals that
		// no row exists.
		Cursor c = db.rawQuery("SELECT " + Columns.FALLBACK_CONTENT_STATE + " FROM " + TABLE + " WHERE " + Columns._ID + "=? ", new String[]{ String.valueOf(id) });
		
		try {
			if(c != null && c.moveToFirst()) {
				return c.getInt(0);
			}
		} finally {
			if(c != null) {
				c.close();
				c = null;
			}
		}
		
		return -1;
	}
	
	public static void setLinksMetadata(long sms_id, String links_metadata) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Columns.LINKS_METADATA, links_metadata);
		values.put(Columns._ID, sms_id);
		// Uses the same upsert as addAsSmsFallback, so an existing row keeps its fallback columns
		// and only the link metadata changes.
		long res = db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		
		if(res == -1) {
			db.update(TABLE, values, Columns._ID + "=?", new String[]{ String.valueOf(sms_id) });
		}
	}
	
	public static void updateSmsFallbackContent(long sms_id, String content, int content_state) {
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(Columns.FALLBACK_CONTENT, content);
		values.put(Columns.FALLBACK_CONTENT_STATE, content_state);
		
		// This only updates, so nothing is stored unless a row already exists for this id, for
		// example from addAsSmsFallback or setLinksMetadata.
		db.update(TABLE, values, Columns._ID + "=?", new String[]{ String.valueOf(sms_id) });
	}
	
	public static void updateSmsId(long former_id, long new_id) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Columns._ID, new_id);
		// Rekeys the row to new_id and keeps all its other columns.
		db.update(TABLE, values, Columns._ID + "=?", new String[]{ String.valueOf(former_id) });
	}
}
