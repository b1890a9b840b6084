package com.brasavik.rcs.provider.eab;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.brasavik.rcs.provider.settings.OemCustomization;

/**
 * Rich address book provider: what the RCS service knows of the contacts (contact_info), the
 * contacts blocked (blacklist, see BlackListData) and the aliases of the contacts (alias, see
 * ContactAlias)
 */
public class RichAddressBookProvider extends ContentProvider {

    /**
     * Database name
     */
    public static final String DATABASE_NAME = "eab.db";

    static final String TABLE_CONTACT_INFO = "contact_info";
    static final String TABLE_BLACKLIST = "blacklist";
    static final String TABLE_ALIAS = "alias";

    private static final int CONTACT_INFO = 1;
    private static final int BLACKLIST = 2;
    private static final int ALIAS = 3;

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Set in onCreate. The helper opens or creates the database file on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    private SQLiteOpenHelper openHelper;

    /**
     * Returns the content URI of a table
     */
    static Uri getContentUri(Context context, String table) {
        // Builds the same customized authority that onCreate registers; if the two strings
        // differed, getTable would reject these URIs.
        return Uri.parse("content://" + OemCustomization.customizeString(context, "com.brasavik.rcs.eab") + "/" + table);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * SQLiteOpenHelper runs onCreate only when the file does not exist yet, so a device that
         * already has version 1 gets no schema change from edits to onCreate alone.
         */
        private static final int DATABASE_VERSION = 1;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE number gives each contact at most one row, so insert's
            // replace-on-conflict swaps a row instead of adding a second. The defaults match
            // ContactInfo's NO_INFO and unknown registration.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONTACT_INFO + " (_id INTEGER PRIMARY KEY,"
                    + ContactsManager.KEY_CONTACT_NUMBER + " TEXT UNIQUE NOT NULL,"
                    + ContactsManager.KEY_RCS_STATUS + " INTEGER DEFAULT " + ContactInfo.NO_INFO + ","
                    + ContactsManager.KEY_REGISTRATION_STATE + " INTEGER DEFAULT " + ContactInfo.REGISTRATION_STATUS_UNKNOWN + ","
                    + ContactsManager.KEY_CAPABILITIES + " BLOB,"
                    + ContactsManager.KEY_TIMESTAMP + " LONG);");
            // Three services, each with a state that defaults to allowed and its own change
            // timestamp; a number has at most one row.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BLACKLIST + " (" + BlackListData.KEY_ID + " INTEGER PRIMARY KEY,"
                    + BlackListData.KEY_CONTACT_NUMBER + " TEXT UNIQUE NOT NULL,"
                    + BlackListData.KEY_IM_BLOCKED + " INTEGER DEFAULT " + BlackListData.ALLOWED_STATE + ","
                    + BlackListData.KEY_IM_BLOCKED_TIMESTAMP + " LONG,"
                    + BlackListData.KEY_FT_BLOCKED + " INTEGER DEFAULT " + BlackListData.ALLOWED_STATE + ","
                    + BlackListData.KEY_FT_BLOCKED_TIMESTAMP + " LONG,"
                    + BlackListData.KEY_IPCALL_BLOCKED + " INTEGER DEFAULT " + BlackListData.ALLOWED_STATE + ","
                    + BlackListData.KEY_IPCALL_BLOCKED_TIMESTAMP + " LONG);");
            // The alias number is not unique, so several rows may hold one number and
            // replace-on-conflict only acts on _id.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALIAS + " (_id INTEGER PRIMARY KEY,"
                    + ContactAlias.Columns.KEY_CONTACT_NUMBER + " TEXT NOT NULL,"
                    + ContactAlias.Columns.KEY_ALIAS + " TEXT,"
                    + ContactAlias.Columns.KEY_TIMESTAMP + " LONG);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // First version of the database
        }
    }

    @Override
    public boolean onCreate() {
        String authority = OemCustomization.customizeString(getContext(), "com.brasavik.rcs.eab");
        uriMatcher.addURI(authority, TABLE_CONTACT_INFO, CONTACT_INFO);
        uriMatcher.addURI(authority, TABLE_BLACKLIST, BLACKLIST);
        uriMatcher.addURI(authority, TABLE_ALIAS, ALIAS);
        openHelper = new DatabaseHelper(getContext());
        return true;
    }

    private String getTable(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case CONTACT_INFO:
                return TABLE_CONTACT_INFO;
            case BLACKLIST:
                return TABLE_BLACKLIST;
            case ALIAS:
                return TABLE_ALIAS;
            default:
                // Thrown for any URI not registered in onCreate, and passed on to the
                // ContentResolver caller.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = openHelper.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        // Lets the cursor's observers hear the notifyChange calls that insert, update and delete
        // make on the same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // With CONFLICT_REPLACE, an insert for a number that already has a row deletes that row
        // and inserts the new one, so columns not given fall back to their defaults. For example,
        // inserting only im_blocked for a stored number resets ft_blocked to allowed. A failed
        // insert returns -1, which gives null and no notification.
        long rowId = openHelper.getWritableDatabase().insertWithOnConflict(getTable(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Observers are notified only when rows were removed. A null selection deletes all rows of
        // the table.
        int count = openHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = openHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
