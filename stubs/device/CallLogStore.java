/*
 * Holds calls in one SQLite table, narrows a single-call URI to its _id, and notifies the calls
 * URI after each write.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;

/**
 * Stands in for the phone's call log (CallLog.Calls, authority call_log), in SQLite: the calls the phone made, took or
 * missed, as the dialer writes them; the app reads them, marks them old and deletes them.
 */
public final class CallLogStore extends ContentProvider {

    private static final int CALLS = 1;
    private static final int CALL = 2;

    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URIS.addURI(CallLog.AUTHORITY, "calls", CALLS);
        URIS.addURI(CallLog.AUTHORITY, "calls/#", CALL);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "device-calllog.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                        + " duration INTEGER NOT NULL DEFAULT 0, type INTEGER, new INTEGER NOT NULL DEFAULT 1,"
                        + " is_read INTEGER NOT NULL DEFAULT 0, name TEXT, numbertype INTEGER, numberlabel TEXT,"
                        + " countryiso TEXT, presentation INTEGER NOT NULL DEFAULT 1, features INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String selection(Uri uri, String selection) {
        switch (URIS.match(uri)) {
            case CALLS:
                return selection;
            case CALL:
                return AddressBook.where("_id = " + ContentUris.parseId(uri), selection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query("calls", projection, selection(uri, selection), selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CallLog.Calls.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        selection(uri, null);
        long id = helper.getWritableDatabase().insert("calls", null, values);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update("calls", values, selection(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete("calls", selection(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No URI has a type here, while the platform's call log gives the calls directory and item
        // MIME types.
        return null;
    }
}
