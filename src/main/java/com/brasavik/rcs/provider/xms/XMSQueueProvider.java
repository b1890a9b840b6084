/*
 * Stores queued SMS rows in the sms_queued table of the database opened by RichProviderHelper and
 * exposes them through URIs under XMSQueue.AUTHORITY. A static UriMatcher maps each URI to a mode;
 * delete, query and update turn that mode into a WHERE clause on _ID, sms_id or the address
 * column, and insert accepts only the queue/sms URI. The MMS URIs are registered, but none of the
 * four operations handles them, so they are rejected. Writes notify observers of the request URI
 * only when at least one row changed. onCreate must have set openHelper before any other call.
 */
package com.brasavik.rcs.provider.xms;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brasavik.rcs.provider.RichProviderHelper;
import com.brasavik.rcs.utils.PhoneUtils;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * XMS queue provider
 */
public class XMSQueueProvider extends ContentProvider {

    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * The table name
     */
    public static final String TABLE_SMS = "sms_queued";

    private SQLiteOpenHelper openHelper;

    // MODE
    /**
     * AUTHORITY ALL
     */
    private static final int MODE_ALL = 0;

    /**
     * AUTHORITY ALL SMS
     */
    private static final int MODE_SMS_ALL = 1;

    /**
     * AUTHORITY ALL MMS
     */
    private static final int MODE_MMS_ALL = 4;

    /**
     * AUTHORITY MMS BY ID
     */
    private static final int MODE_MMS_ID = 5;

    /**
     * AUTHORITY MMS BY MMS ID
     */
    private static final int MODE_MMS_MMS_ID = 6;

    /**
     * AUTHORITY SMS BY ID
     */
    private static final int MODE_SMS_ID = 2;

    /**
     * AUTHORITY SMS BY SMS ID
     */
    private static final int MODE_SMS_SMS_ID = 3;

    /**
     * NO_MATCH makes unregistered URIs return -1, which each operation sends to its default
     * branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The bare queue URI is handled only by delete, where it allows an address filter; query
        // and update throw for it.
        uriMatcher.addURI(XMSQueue.AUTHORITY, "queue", MODE_ALL);

        uriMatcher.addURI(XMSQueue.AUTHORITY, "queue/mms", MODE_MMS_ALL);
        uriMatcher.addURI(XMSQueue.AUTHORITY, "queue/mms/#", MODE_MMS_ID);
        uriMatcher.addURI(XMSQueue.AUTHORITY, "queue/mms/mms/#", MODE_MMS_MMS_ID);

        // '#' matches a numeric segment: queue/sms/42 selects the row with _ID 42, while
        // queue/sms/sms/42 selects rows whose sms_id is 42.
        uriMatcher.addURI(XMSQueue.AUTHORITY, "queue/sms", MODE_SMS_ALL);
        uriMatcher.addURI(XMSQueue.AUTHORITY, "queue/sms/#", MODE_SMS_ID);
        uriMatcher.addURI(XMSQueue.AUTHORITY, "queue/sms/sms/#", MODE_SMS_SMS_ID);
    }

    /**
     * Returns a phone number selection string which compares phone numbers
     * 
     * @param column The column
     * @param number The phone number
     * @return The phone number selection string
     */
    private static String getPhoneNumberComparisionSelection(String column, String number) {
        // Builds a parenthesized clause so it can be ANDed safely with other conditions. For a
        // number N that PhoneUtils accepts it gives (column = 'N' OR PHONE_NUMBERS_EQUAL(column,
        // 'N')), using Android's SQLite phone comparison; otherwise it gives just (column = 'N').
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        sb.append(column);
        sb.append(" = ");
        sb.append(DatabaseUtils.sqlEscapeString(number));
        if (PhoneUtils.isValidPhoneNumber(number)) {
            sb.append(" OR PHONE_NUMBERS_EQUAL(");
            sb.append(column);
            sb.append(", ");
            sb.append(DatabaseUtils.sqlEscapeString(number));
            sb.append("))");
        } else {
            sb.append(')');
        }
        return sb.toString();
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        String[] whereArgs = null;
        int count;
        String where;
        int mode = uriMatcher.match(uri);

        SQLiteDatabase db = openHelper.getWritableDatabase();
        switch (mode) {
            case MODE_SMS_ALL:
                // The caller's selection is used as given; a null selection deletes every queued
                // row.
                count = db.delete(TABLE_SMS, selection, selectionArgs);
                break;

            case MODE_SMS_ID:
                where = BaseColumns._ID + '=' + ContentUris.parseId(uri);
                // In the id modes the caller's selection and args are ignored; only the id parsed
                // from the last path segment filters rows.
                count = db.delete(TABLE_SMS, where, whereArgs);
                break;

            case MODE_SMS_SMS_ID:
                where = XMSQueue.Sms.SMS_ID + '=' + ContentUris.parseId(uri);
                count = db.delete(TABLE_SMS, where, whereArgs);
                break;

            case MODE_ALL:
                // For a URI such as queue?address=N the address clause is ANDed with the caller's
                // selection by concatenateWhere.
                String address = uri.getQueryParameter(XMSQueue.MmsSms.ADDRESS);
                if (!TextUtils.isEmpty(address)) {
                    where = getPhoneNumberComparisionSelection(XMSQueue.MmsSms.ADDRESS, address);
                    where = DatabaseUtils.concatenateWhere(selection, where);
                } else {
                    where = selection;
                }
                count = db.delete(TABLE_SMS, where, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URL");
        }

        // Observers are notified only when rows were removed, on the URI that was passed in.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);

        }
        return count;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        long rowId;
        // Any URI other than queue/sms is logged and refused with null rather than an exception.
        if (uriMatcher.match(uri) != MODE_SMS_ALL) {
            logger.error("Invalid request: " + uri);
            return null;
        }
        // Defaults are written into the caller's ContentValues: the current time in milliseconds,
        // the queued message type and read set to 1, each only when the key is absent.
        if (!values.containsKey("date")) {
            values.put("date", System.currentTimeMillis());
        }
        // Default message type: 6 (queued)
        if (!values.containsKey("type")) {
            values.put("type", Telephony.Sms.MESSAGE_TYPE_QUEUED);
        }
        if (!values.containsKey("read")) {
            values.put("read", 1);
        }
        rowId = openHelper.getWritableDatabase().insert(TABLE_SMS, null, values);

        // insert returns -1 on failure, so only a positive row id yields a URI such as
        // queue/sms/<rowId>, which is also the URI notified.
        if (rowId > 0) {
            Uri insertUri = ContentUris.withAppendedId(uri, rowId);
            if (logger.isActivated()) {
                logger.debug("insert " + insertUri
                        + " succeeded");
            }
            getContext().getContentResolver().notifyChange(insertUri, null);

            return insertUri;
        }

        if (logger.isActivated()) {
            logger.error("insert: failed! " + values);
        }
        return null;

    }

    @Override
    public boolean onCreate() {
        if (RichProviderHelper.getInstance() == null) {
            RichProviderHelper.createInstance(getContext());
        }

        openHelper = RichProviderHelper.getInstance();

        getContext().deleteDatabase("xms_queue.db");

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        String finalSortOrder;
        String where;
        Cursor ret = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int mode = uriMatcher.match(uri);
        switch (mode) {
            case MODE_SMS_ALL:
                qb.setTables(TABLE_SMS);
                if (TextUtils.isEmpty(sortOrder)) {
                    // In this branch the table was just set to sms_queued, so an empty sortOrder
                    // becomes "date DESC".
                    finalSortOrder = qb.getTables().equals(TABLE_SMS) ? XMSQueue.Sms.DEFAULT_SORT_ORDER
                            : null;
                } else {
                    finalSortOrder = sortOrder;
                }

                String address = Uri.decode(uri.getQueryParameter(XMSQueue.MmsSms.ADDRESS));
                // The address filter is added only when the query parameter is non-empty.
                if (!TextUtils.isEmpty(address)) {
                    qb.appendWhere(getPhoneNumberComparisionSelection(XMSQueue.MmsSms.ADDRESS,
                            address));
                }
                break;

            case MODE_SMS_ID:
                qb.setTables(TABLE_SMS);
                where = "(" + BaseColumns._ID + " = " + ContentUris.parseId(uri) + ")";
                // SQLiteQueryBuilder ANDs this appended clause with the caller's selection when
                // the query runs.
                qb.appendWhere(where);
                // A single row is expected by id, so no ordering is applied.
                finalSortOrder = null;
                break;

            case MODE_SMS_SMS_ID:
                qb.setTables(TABLE_SMS);
                where = "(" + XMSQueue.Sms.SMS_ID + " = " + ContentUris.parseId(uri) + ")";
                qb.appendWhere(where);
                finalSortOrder = null;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The writable database is used for reads too.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        ret = qb.query(db, projection, selection, selectionArgs, null, null, finalSortOrder);
        if (ret != null) {
            // Lets the returned cursor observe changes notified on this URI by delete, insert and
            // update.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return ret;

    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        String where;
        int count;
        SQLiteDatabase db = openHelper.getWritableDatabase();

        int mode = uriMatcher.match(uri);
        switch (mode) {

            // The caller's selection alone decides which rows change; a null selection updates
            // every row.
            case MODE_SMS_ALL:
                where = null;
                break;

            case MODE_SMS_ID:
                where = BaseColumns._ID + '=' + ContentUris.parseId(uri);
                break;

            case MODE_SMS_SMS_ID:
                where = XMSQueue.Sms.SMS_ID + '=' + ContentUris.parseId(uri);
                break;

            default:
                // Unlike delete and query, an unmatched URI here throws
                // UnsupportedOperationException.
                throw new UnsupportedOperationException("URI " + uri + " not supported");
        }
        where = DatabaseUtils.concatenateWhere(selection, where);

        // The caller's selectionArgs bind only the placeholders in the caller's selection, since
        // the id clauses embed the id directly.
        count = db.update(TABLE_SMS, values, where, selectionArgs);
        if (count > 0) {
            if (logger.isActivated()) {
                logger.debug("update " + uri
                        + " succeeded");
            }
            getContext().getContentResolver().notifyChange(uri, null);

        }
        return count;
    }

}
