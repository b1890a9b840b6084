/*
 * Runs a caller-supplied schema upgrade inside one SQLite transaction, and offers sqlite_master
 * lookups for whether a table exists or its schema text mentions a column. execUpgrade commits
 * only when the script returns normally; otherwise everything rolls back.
 */
package com.brasavik.rcs.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasavik.rcs.utils.logger.Logger;

public class DatabaseUpgradeHelper {
	
	private static Logger logger = Logger.getLogger(DatabaseUpgradeHelper.class.getName());
	
	public interface IDatabaseUpgrade {
		void execVersionUpgradeScript(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	public static void execUpgrade(IDatabaseUpgrade databaseUpgrade, SQLiteDatabase db, int oldVersion, int newVersion) throws Error {
		if (logger.isActivated()) {
			logger.info("Start execution of database upgrade '" + db.getPath() + "' from " + oldVersion + " to " + newVersion + ".");
		}
		db.beginTransaction();
		try {
			databaseUpgrade.execVersionUpgradeScript(db, oldVersion, newVersion);
			// The finally block's endTransaction commits only when this flag is set; if the script
			// throws, this line is skipped and the upgrade rolls back.
			db.setTransactionSuccessful();
			logger.info("Finished database upgrade '" + db.getPath() + "' from " + oldVersion + " to " + newVersion + ".");
			
		} catch (Exception e) {
			// Rethrowing as Error, not Exception, carries the failure past callers that catch only
			// Exception; the path and versions identify the failed upgrade.
			throw new Error("Upgrade database error: database '" + db.getPath() + "' from " + oldVersion + " to " + newVersion + ".", e);
			
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Check whether the given table's schema mentions the given column name
	 */
	public static boolean verifyTableColumnExists(SQLiteDatabase db, String tableName, String columnName) {
		// Matching is a substring LIKE over the stored CREATE statement, so a column name that
		// occurs inside any other text of that statement also counts.
		Cursor c = db.rawQuery("select * from sqlite_master where name = ? and sql like ? ",
			new String[] { String.valueOf(tableName), "%" + columnName + "%" });
		if (c != null) {
			boolean columnExists = c.moveToNext();
			c.close();
			return columnExists;
		}
		return false;
	}
	
	/**
	 * Check whether a table with the given name exists
	 */
	public static boolean verifyTableExists(SQLiteDatabase db, String tableName) {
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
			new String[] { String.valueOf(tableName) });
		if (c != null) {
			boolean tableExists = c.moveToNext();
			c.close();
			return tableExists;
		}
		return false;
	}
}
