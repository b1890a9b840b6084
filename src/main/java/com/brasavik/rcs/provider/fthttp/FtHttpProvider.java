/*
 * Serves three tables of the shared rich provider database through content URIs. The UriMatcher
 * turns the path into a code, getTable maps that code to a table, and getSelection narrows an
 * fthttp item URI to its row ID. Only fthttp has an item form; the download and upload tables only
 * match their plain table path. Each successful write notifies observers on the URI it was called
 * with, and each query registers its cursor on its own request URI. openHelper is only set in
 * onCreate, which the framework calls before any of the other methods.
 */
package com.brasavik.rcs.provider.fthttp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.brasavik.rcs.provider.RichProviderHelper;
import com.brasavik.rcs.provider.settings.OemCustomization;

/**
 * Provider of the HTTP file transfer tables of the rich provider database: the resume records
 * (fthttp) and the pending downloads and uploads (fthttp_download, fthttp_upload).
 */
public class FtHttpProvider extends ContentProvider {

    /**
     * Provider authority
     */
    public static final String AUTHORITY = OemCustomization.customizeString("com.brasavik.rcs.fthttp");

    /**
     * Base of the content URIs of the tables
     */
    public static final String CONTENT_URI_BASE = "content://" + AUTHORITY;

    /**
     * Table of the resume records
     */
    static final String TABLE = "fthttp";

    /**
     * Match codes; UriMatcher.NO_MATCH is -1, so a path that fits no pattern falls to the default
     * branch of getTable and throws.
     */
    private static final int FTHTTP = 1;
    private static final int FTHTTP_ID = 2;
    private static final int DOWNLOAD = 3;
    private static final int UPLOAD = 4;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, TABLE, FTHTTP);
        // # matches only a numeric segment, so fthttp/abc has no match and is rejected as unknown.
        uriMatcher.addURI(AUTHORITY, TABLE + "/#", FTHTTP_ID);
        uriMatcher.addURI(AUTHORITY, FtHttpDownloadColumns.TABLE, DOWNLOAD);
        uriMatcher.addURI(AUTHORITY, FtHttpUploadColumns.TABLE, UPLOAD);
    }

    private SQLiteOpenHelper openHelper;

    @Override
    public boolean onCreate() {
        // The database helper is obtained the same way as in EventLogProvider, so the reads and
        // writes here go to tables of the rich provider database.
        openHelper = RichProviderHelper.getInstance(getContext());
        return true;
    }

    /**
     * Returns the table of a URI; an item URI adds its row ID to the selection
     */
    private static String getTable(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case FTHTTP:
            case FTHTTP_ID:
                return TABLE;
            case DOWNLOAD:
                return FtHttpDownloadColumns.TABLE;
            case UPLOAD:
                return FtHttpUploadColumns.TABLE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Example: fthttp/7 with selection "direction=?" gives "_id=7 AND (direction=?)", and with a
     * null or empty selection it gives "_id=7". The parentheses keep an OR in the caller's
     * selection from widening the row restriction.
     */
    private static String getSelection(Uri uri, String selection) {
        if (uriMatcher.match(uri) != FTHTTP_ID) {
            return selection;
        }
        String where = "_id=" + ContentUris.parseId(uri);
        return selection == null || selection.length() == 0 ? where : where + " AND (" + selection + ")";
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // getTable runs first, so an unknown URI fails before the database is opened.
        String table = getTable(uri);
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = db.query(table, projection, getSelection(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getTable(uri);
        // Runs after getTable, so an unknown URI reports "Unknown URI". An item URI is refused
        // because the database assigns the row ID.
        if (uriMatcher.match(uri) == FTHTTP_ID) {
            throw new IllegalArgumentException("Cannot insert URI " + uri);
        }
        long rowId = openHelper.getWritableDatabase().insert(table, null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be inserted; null is returned
        // and no observers are notified.
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // For fthttp, a row ID of 12 gives fthttp/12, which matches FTHTTP_ID and can be queried,
        // updated or deleted.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = getTable(uri);
        // On a table URI with a null selection, every row of that table is deleted; on an item
        // URI, only that row can be deleted.
        int count = openHelper.getWritableDatabase().delete(table, getSelection(uri, selection), selectionArgs);
        // Observers are notified only when at least one row was removed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = getTable(uri);
        int count = openHelper.getWritableDatabase().update(table, values, getSelection(uri, selection), selectionArgs);
        // As in delete, a change is announced only when at least one row was updated.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
