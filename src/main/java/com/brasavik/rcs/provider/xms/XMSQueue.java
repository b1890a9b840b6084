package com.brasavik.rcs.provider.xms;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.brasavik.rcs.provider.settings.OemCustomization;

import android.provider.Telephony;

/**
 * Contract for the queue provider: URIs, column names and static helpers. All URIs share the
 * customizable AUTHORITY, which must match the one XMSQueueProvider registers.
 */
public final class XMSQueue {

    /**
     * Content provider authority
     */
    public static final String AUTHORITY = OemCustomization
            .customizeString("com.brasavik.rcs.xms.queue");

    /**
     * Root "queue" URI. The provider's delete on it also honours a query parameter named by
     * ADDRESS.
     */
    public static final class MmsSms {

        /**
         * The contentURI for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/queue");

        /**
         * The phone number of the sender/recipient.
         */
        public static final String ADDRESS = "address";

    }

    /**
     * Queue of MMS under "queue/mms".
     */
    public static final class Mms implements Telephony.BaseMmsColumns {

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/queue/mms");

        /**
         * Inserts a row into the provider and returns its uri.
         *
         * @param resolver the content resolver to use
         * @param value the values of the new row
         *
         * @return the URI of the new row.
         */
        public static final Uri insert(ContentResolver resolver, ContentValues value) {
            // Returns null when the provider rejects the row.
            return resolver.insert(CONTENT_URI, value);
        }

        /**
         * Runs a query with the given selection.
         *
         * @param resolver the content resolver to use
         * @param projection the list of columns to put into the cursor. If
         *            {@code null} all columns are included.
         * @param sortOrder how to order the rows, formatted as an SQL ORDER BY
         *            clause (excluding the ORDER BY itself). Passing null will
         *            sort by date, newest first.
         * @return a cursor of the matching messages
         */
        public static final Cursor query(ContentResolver resolver, String[] projection,
                String selection, String sortOrder) {
            // A null sortOrder falls back to "date DESC", newest first.
            return resolver.query(CONTENT_URI, projection, selection, null,
                    sortOrder == null ? "date DESC" : sortOrder);
        }
    }

    /**
     * Queue of SMS under "queue/sms"; each row also carries the id of the matching native SMS in
     * SMS_ID. The DEFAULT_PROJECTION_COL_* constants are positions in DEFAULT_PROJECTION, so
     * inserting or reordering a column there shifts every later index (body is 13).
     */
    public static final class Sms implements BaseColumns {

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/queue/sms");

        /**
         * The column in SMS database that matches this column.
         */
        public static final String SMS_ID = "sms_id";

        /**
         * Inserts a row into the provider and returns its uri.
         *
         * @param resolver the content resolver to use
         * @param value the values of the new row
         *
         * @return the URI of the new row.
         */
        public static final Uri insert(ContentResolver resolver, ContentValues value) {
            return resolver.insert(CONTENT_URI, value);
        }

        /**
         * The provider also applies this when a query on "queue/sms" gives no sort order.
         */
        public static final String DEFAULT_SORT_ORDER = "date DESC";

        /**
         * Default projection for queued SMS.
         */
        public static final String[] DEFAULT_PROJECTION = {
                _ID,
                SMS_ID,
                "thread_id",
                "address",
                "person",
                "date",
                "date_sent",
                "protocol",
                "read",
                "status",
                "type",
                "reply_path_present",
                "subject",
                "body",
                "service_center",
                "locked",
                "error_code",
                "seen", // Telephony.TextBasedSmsColumns.SEEN
        };

        // The indices for the projection array above.

        /**
         * Column ID.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_ID = 0;

        /**
         * Column SMS ID.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_SMS_ID = 1;

        /**
         * Column THREAD_ID.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_THREAD_ID = 2;

        /**
         * Column ADDRESS.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_ADDRESS = 3;

        /**
         * Column PERSON.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_PERSON = 4;

        /**
         * Column DATE.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_DATE = 5;

        /**
         * Column DATE_SENT.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_DATE_SENT = 6;

        /**
         * Column PROTOCOL.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_PROTOCOL = 7;

        /**
         * Column READ.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_READ = 8;

        /**
         * Column STATUS.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_STATUS = 9;

        /**
         * Column TYPE.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_TYPE = 10;

        /**
         * Column REPLY_PATH_PRESENT.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_REPLY_PATH_PRESENT = 11;

        /**
         * Column SUBJECT.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_SUBJECT = 12;

        /**
         * Column BODY.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_BODY = 13;

        /**
         * Column SERVICE_CENTER.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_SERVICE_CENTER = 14;

        /**
         * Column LOCKED.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_LOCKED = 15;

        /**
         * Column ERROR_CODE.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_ERROR_CODE = 16;

        /**
         * Column SEEN.
         * 
         * @see #DEFAULT_PROJECTION
         */
        public static final int DEFAULT_PROJECTION_COL_SEEN = 17;

        /**
         * Return the sms id for the message.
         *
         * @param context the context to use
         * @param messageId the id of the message in the queue
         *
         * @return SMS id if found, -1 if not.
         */
        public static long getNativeSmsId(Context context, long messageId) {
            // Looks up the queue row by its own _id and projects only SMS_ID.
            Cursor cursor = context.getContentResolver().query(
                    ContentUris.withAppendedId(CONTENT_URI, messageId),
                    new String[] {
                        SMS_ID
                    }, null, null, null);

            // -1 is returned for a null cursor, an empty result, or a failed move.
            long smsId = -1;

            if (cursor != null) {
                try {
                    if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
                        return smsId;
                    }
                    // Index 0 is SMS_ID, the only projected column.
                    smsId = cursor.getLong(0);
                } finally {
                    cursor.close();
                }
            }
            return smsId;
        }

        /**
         * Runs a query with the given selection.
         *
         * @param resolver the content resolver to use
         * @param projection the list of columns to put into the cursor. If
         *            {@code null} all columns are included.
         * @param sortOrder how to order the rows, formatted as an SQL ORDER BY
         *            clause (excluding the ORDER BY itself). Passing null will
         *            use the default sort order.
         * @return a cursor of the matching messages
         */
        public static final Cursor query(ContentResolver resolver,
                String[] projection, String selection, String sortOrder) {
            // A null sortOrder uses DEFAULT_SORT_ORDER. An empty string is passed on to the
            // provider, which then applies DEFAULT_SORT_ORDER as well.
            return resolver.query(CONTENT_URI,
                    projection, selection, null,
                    sortOrder == null ? DEFAULT_SORT_ORDER : sortOrder);
        }

        /**
         * Returns a cursor of all the messages in the queue.
         *
         * @param resolver the content resolver to use
         * @param projection the list of columns to put into the cursor. If
         *            {@code null} all columns are included.
         * @return a cursor of all messages.
         */
        public static final Cursor query(ContentResolver resolver, String[] projection) {
            // No selection, so every queued SMS is returned, newest first.
            return query(resolver, projection, null, DEFAULT_SORT_ORDER);
        }

        /**
         * Move a message to a given folder.
         *
         * @param context the context to use
         * @param uri the message to move
         * @param folder the folder to move to
         * @param error the error code to set
         * @return true if the operation succeeded
         */
        public static boolean moveMessageToFolder(Context context,
                Uri uri, int folder, int error) {
            // A null uri returns false without touching the provider.
            if (uri == null) {
                return false;
            }

            // Folder 6 marks the message as unread, folders 2, 4 and 5 as read
            boolean markAsUnread = false;
            boolean markAsRead = false;
            // Folders 1 and 3 update the type and error code but leave the read flag as it is. Any
            // folder outside 1 to 6 returns false with nothing written.
            switch (folder) {
                case Telephony.Sms.MESSAGE_TYPE_INBOX:
                case Telephony.Sms.MESSAGE_TYPE_DRAFT:
                    break;
                case Telephony.Sms.MESSAGE_TYPE_SENT:
                case Telephony.Sms.MESSAGE_TYPE_OUTBOX:
                case Telephony.Sms.MESSAGE_TYPE_FAILED:
                    markAsRead = true;
                    break;
                case Telephony.Sms.MESSAGE_TYPE_QUEUED:
                    markAsUnread = true;
                    break;
                default:
                    return false;
            }

            // At most three values are written: type, read and error_code.
            ContentValues values = new ContentValues(3);

            values.put("type", folder);
            if (markAsUnread) {
                values.put("read", 0);
            } else if (markAsRead) {
                values.put("read", 1);
            }
            values.put("error_code", error);

            // Succeeds only when exactly one row changed. A uri matching no row, or several rows,
            // gives false.
            return 1 == context.getContentResolver().update(uri, values, null, null);
        }
    }
}
