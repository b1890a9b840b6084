package com.brasavik.rcs.provider.eventlogs;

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
import com.brasavik.rcs.provider.xms.XMSData;
import com.brasavik.rcs.provider.xms.XMSProvider;

/**
 * Event log provider: the tables of the rich provider database that log what happened, the
 * messages and file transfers (messaging), the content sharing of calls (csh) and the IP calls
 * (ipcall). Each table has its content URI, and an item URI with the row ID appended. A chat's
 * history (messaging, messaging/group, messaging/broadcast, and messaging/xms with the contact's SMS
 * and MMS) is asked for with the "contactNumber" or "chatId" query parameter.
 */
public class EventLogProvider extends ContentProvider {

    /**
     * Provider authority
     */
    public static final String AUTHORITY = OemCustomization.customizeString("com.brasavik.rcs.eventlogs");

    /**
     * Columns of the SMS and MMS rows merged into the message history, in the order of the
     * messaging rows they are merged with
     */
    public static final String[] unionXMSColumns = new String[] {
            "_id", "type", "chat_session_id", "_date", "contact", "status", "_data", "_data2",
            "chat_id", "mime_type", "display_name", "size", "total_size", "imdn_delivered",
            "imdn_displayed", "message_id", "server_date", "is_spam", "new", "name", "thumbnail"
    };

    /**
     * Tables and the path of their content URI
     */
    public static final String TABLE_MESSAGING = "messaging";
    public static final String TABLE_RICH_CALL = "csh";
    public static final String TABLE_IP_CALL = "ipcall";

    /**
     * Path of the IP calls, one row per contact: the contact's latest call
     */
    public static final String PATH_IP_CALL_DISTINCT = "ipcall/distinct";

    private static final int MESSAGING = 1;
    private static final int MESSAGING_ID = 2;
    private static final int RICH_CALL = 3;
    private static final int RICH_CALL_ID = 4;
    private static final int IP_CALL = 5;
    private static final int IP_CALL_ID = 6;
    private static final int IP_CALL_DISTINCT = 7;
    private static final int MESSAGING_CHAT = 8;
    private static final int MESSAGING_XMS = 9;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, TABLE_MESSAGING, MESSAGING);
        uriMatcher.addURI(AUTHORITY, TABLE_MESSAGING + "/#", MESSAGING_ID);
        uriMatcher.addURI(AUTHORITY, TABLE_MESSAGING + "/group", MESSAGING_CHAT);
        uriMatcher.addURI(AUTHORITY, TABLE_MESSAGING + "/broadcast", MESSAGING_CHAT);
        uriMatcher.addURI(AUTHORITY, TABLE_MESSAGING + "/xms", MESSAGING_XMS);
        uriMatcher.addURI(AUTHORITY, TABLE_RICH_CALL, RICH_CALL);
        uriMatcher.addURI(AUTHORITY, TABLE_RICH_CALL + "/#", RICH_CALL_ID);
        uriMatcher.addURI(AUTHORITY, PATH_IP_CALL_DISTINCT, IP_CALL_DISTINCT);
        uriMatcher.addURI(AUTHORITY, TABLE_IP_CALL, IP_CALL);
        uriMatcher.addURI(AUTHORITY, TABLE_IP_CALL + "/#", IP_CALL_ID);
    }

    private SQLiteOpenHelper openHelper;

    @Override
    public boolean onCreate() {
        openHelper = RichProviderHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns the table of a URI
     */
    private static String getTable(int match, Uri uri) {
        switch (match) {
            case MESSAGING:
            case MESSAGING_ID:
            case MESSAGING_CHAT:
            case MESSAGING_XMS:
                return TABLE_MESSAGING;
            case RICH_CALL:
            case RICH_CALL_ID:
                return TABLE_RICH_CALL;
            case IP_CALL:
            case IP_CALL_ID:
            case IP_CALL_DISTINCT:
                return TABLE_IP_CALL;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Adds the row ID of an item URI to the selection
     */
    private static String getSelection(int match, Uri uri, String selection) {
        if (match != MESSAGING_ID && match != RICH_CALL_ID && match != IP_CALL_ID) {
            return selection;
        }
        String where = "_id=" + ContentUris.parseId(uri);
        return selection == null || selection.length() == 0 ? where : where + " AND (" + selection + ")";
    }

    /**
     * Limits the selection of a delete or update to the contact or chat that a chat's URI names, as in query
     */
    private static String chatSelection(Uri uri, String selection) {
        String contact = uri.getQueryParameter("contactNumber");
        if (contact == null && uri.getQueryParameter("chatId") == null) {
            return selection;
        }
        return (contact != null ? "contact" : "chat_id") + " = ?"
                + (selection == null || selection.length() == 0 ? "" : " AND (" + selection + ")");
    }

    /**
     * The selection arguments of {@link #chatSelection}: the contact or chat first
     */
    private static String[] chatSelectionArgs(Uri uri, String[] selectionArgs) {
        String contact = uri.getQueryParameter("contactNumber");
        String chatId = contact != null ? contact : uri.getQueryParameter("chatId");
        if (chatId == null) {
            return selectionArgs;
        }
        String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
        args[0] = chatId;
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    /**
     * Returns the URI observers of a table are notified on
     */
    private Uri getNotificationUri(int match) {
        String table = getTable(match, null);
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        String table = getTable(match, uri);
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor;
        if (match == IP_CALL_DISTINCT) {
            // The latest call of each contact: rows whose date is the contact's latest
            String where = "_date = (SELECT MAX(c._date) FROM ipcall c WHERE c.contact = ipcall.contact)";
            if (selection != null && selection.length() > 0) {
                where = where + " AND (" + selection + ")";
            }
            cursor = db.query(table, projection, where, selectionArgs, "contact", null, sortOrder);
        } else {
            // A chat's history: the rows of the contact or chat the URI names, in the columns of the merged history
            String contact = uri.getQueryParameter("contactNumber");
            String chatId = contact != null ? contact : uri.getQueryParameter("chatId");
            String chatSelection = selection;
            if (chatId != null) {
                chatSelection = (contact != null ? "contact" : "chat_id") + " = ?"
                        + (selection == null || selection.length() == 0 ? "" : " AND (" + selection + ")");
                String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
                args[0] = chatId;
                if (selectionArgs != null) {
                    System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
                }
                selectionArgs = args;
                projection = projection == null ? unionXMSColumns : projection;
            }
            cursor = db.query(table, projection, getSelection(match, uri, chatSelection), selectionArgs, null, null, sortOrder);
            if (match == MESSAGING_XMS && contact != null) {
                // With the SMS and MMS of the contact, which the XMS provider reads from the contact in its selection
                Uri xms = XMSData.CONTENT_URI.buildUpon().encodedQuery(uri.getEncodedQuery()).build();
                Cursor xmsCursor = getContext().getContentResolver().query(xms, null, "contact = '"
                        + contact.replace("'", "''") + "'" + (selection == null ? "" : " AND " + selection), null, sortOrder);
                cursor = XMSProvider.joinCursorsSortedByDate(new Cursor[] {cursor, xmsCursor}, sortOrder);
            }
        }
        cursor.setNotificationUri(getContext().getContentResolver(), getNotificationUri(match));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        if (match != MESSAGING && match != RICH_CALL && match != IP_CALL) {
            throw new IllegalArgumentException("Cannot insert URI " + uri);
        }
        long rowId = openHelper.getWritableDatabase().insert(getTable(match, uri), null, values);
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        if (match == IP_CALL_DISTINCT) {
            throw new IllegalArgumentException("Cannot delete URI " + uri);
        }
        int count = openHelper.getWritableDatabase().delete(getTable(match, uri),
                getSelection(match, uri, chatSelection(uri, selection)), chatSelectionArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(getNotificationUri(match), null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        if (match == IP_CALL_DISTINCT) {
            throw new IllegalArgumentException("Cannot update URI " + uri);
        }
        int count = openHelper.getWritableDatabase().update(getTable(match, uri), values,
                getSelection(match, uri, chatSelection(uri, selection)), chatSelectionArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(getNotificationUri(match), null);
        }
        return count;
    }
}
