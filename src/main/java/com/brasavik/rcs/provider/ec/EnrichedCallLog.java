/*
 * Stores and reads enriched call data through one content provider, using five tables: calls,
 * files, pre-call composer info, unanswered (post-call) info, and links from calls to in-call
 * shares. Static methods build ContentValues and selections, send them through a ContentResolver
 * to URIs under one authority, and turn the first row of each result into LogEntry, FileInfo, Info
 * or DeliveryStatus objects. Composer and unanswered rows are keyed by session id and point to
 * file rows by id. A call row points to a composer row through setup_data_id, set by
 * updatePreCallData, and to an unanswered row through unanswered_data_id, set when
 * CallUnanswered.addInfo calls addPostCallData. Between startBatch and applyBatch, Calls.addCall
 * and updateCall queue their writes in a shared, lock-guarded list and do not write at once.
 */
package com.brasavik.rcs.provider.ec;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.base.AbstractLogEntry;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.settings.OemCustomization;
import com.brasavik.rcs.provider.sharing.RichCallData;
import com.brasavik.rcs.utils.PhoneUtils;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EnrichedCallLog {

    /**
     * Shared by every nested class for debug traces and for the errors that applyBatch catches.
     */
    protected static final Logger logger = Logger.getLogger(EnrichedCallLog.class.getName());
    /**
     * Every CONTENT_URI below is built from this value. applyBatch also passes it to
     * ContentResolver.applyBatch, so queued operations reach the same provider as the direct
     * writes.
     */
    public static final String AUTHORITY = OemCustomization.customizeString("com.brasavik.rcs.ec.calls");

    /**
     * Written into the NUMBER column in place of a formatted number whenever
     * PhoneUtils.isPrivateNumber accepts the input. DISPLAY_NUMBER still receives the raw string.
     */
    public static final String PRIVATE_NUMBER = "-1";

    //region Calls
    public static class Calls implements BaseColumns {

        public static final String TABLE = "ec_logs";

        //region Base projection ----
        public static final String NUMBER = "number";
        /**
         * Column name to query to know the display number (use for instant messaging)
         */
        public static final String DISPLAY_NUMBER = "display_number";
        /**
         * Holds DIRECTION_OUTGOING (0) or DIRECTION_INCOMING (1). LogEntry.isIncoming and
         * isOutgoing compare against these two values.
         */
        public static final String DIRECTION = "direction";
        public static final String DURATION = "duration";
        /**
         * MISSED, REJECTED and NEW hold 0 or 1. parseCursor turns each into a boolean by comparing
         * it to CALL_MISSED, CALL_REJECTED or CALL_NEW.
         */
        public static final String MISSED = "missed";
        public static final String REJECTED = "rejected";
        public static final String NEW = "new";
        /**
         * Milliseconds since the epoch. addNewCall writes the current time and addCall copies the
         * native entry's date. deleteCall later needs this exact value to find the matching native
         * row.
         */
        public static final String DATE = "date";
        /**
         * Id of the setup data.
         */
        public static final String SETUP_DATA_ID = "setup_data_id";
        /**
         * Id of the unanswered data.
         */
        public static final String UNANSWERED_DATA_ID = "unanswered_data_id";
        /**
         * 1 if the call has in-call shares, 0 otherwise
         */
        public static final String INCALL_SHARES = "incall_shares";

        /**
         * Default ordering of calls
         */
        public static final String DEFAULT_SORT_ORDER = DATE + " DESC";
        /**
         * New calls are ordered first
         */
        public static final String NEW_CALLS_FIRST_SORT_ORDER = NEW + " DESC " + ", " + DATE + " DESC";

        /**
         * URI of the whole call table. Single rows are addressed by appending the row id with
         * ContentUris.withAppendedId, as getCall, updatePreCallData and deleteCall do.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/calls");

        /**
         * The call URI with the query parameter group_by=1 added. It is built once from
         * CONTENT_URI, so it changes whenever the authority changes.
         */
        public static final Uri CONTENT_URI_GROUP = CONTENT_URI.buildUpon().appendQueryParameter("group_by", "1").build();

        /**
         * NEW is written as CALL_NEW only for a new missed call (see addCall and updateCall).
         * addNewCall marks every fresh outgoing or incoming row as new.
         */
        public static final int CALL_NEW = 1;
        public static final int CALL_NOT_NEW = 0;

        /**
         * addCall and updateCall write the literals 0 and 1, which match these constants. If these
         * values change, those literals must change too.
         */
        public static final int DIRECTION_OUTGOING = 0;
        public static final int DIRECTION_INCOMING = 1;

        public static final int CALL_MISSED = 1;
        public static final int CALL_NOT_MISSED = 0;

        public static final int CALL_REJECTED = 1;
        public static final int CALL_NOT_REJECTED = 0;

        /**
         * parseCursor reads columns by position, so this order must match the
         * DEFAULT_PROJECTION_COL_* indices below. Adding or moving a column means updating both.
         */
        public static final String[] DEFAULT_PROJECTION = new String[]{
                _ID,
                NUMBER,
                DIRECTION,
                MISSED,
                REJECTED,
                NEW,
                DURATION,
                SETUP_DATA_ID,
                UNANSWERED_DATA_ID,
                INCALL_SHARES,
                DATE,
                DISPLAY_NUMBER
        };

        /**
         * Positions in DEFAULT_PROJECTION. For example, DATE is 10 and DISPLAY_NUMBER is last at
         * 11.
         */
        public static final int DEFAULT_PROJECTION_COL_ID = 0;
        public static final int DEFAULT_PROJECTION_COL_NUMBER = 1;
        public static final int DEFAULT_PROJECTION_COL_DIRECTION = 2;
        public static final int DEFAULT_PROJECTION_COL_MISSED = 3;
        public static final int DEFAULT_PROJECTION_COL_REJECTED = 4;
        public static final int DEFAULT_PROJECTION_COL_NEW = 5;
        public static final int DEFAULT_PROJECTION_COL_DURATION = 6;
        public static final int DEFAULT_PROJECTION_COL_SETUP_DATA_ID = 7;
        public static final int DEFAULT_PROJECTION_COL_UNANSWERED_DATA_ID = 8;
        public static final int DEFAULT_PROJECTION_COL_INCALL_SHARES = 9;
        public static final int DEFAULT_PROJECTION_COL_DATE = 10;
        public static final int DEFAULT_PROJECTION_COL_DISPLAY_NUMBER = 11;
        //endregion

        public interface FullInfo {
            /**
             * Call URI with full=1 added. Queries on it use the projection below, which names the
             * setup_data_* and unanswered_data_* columns next to the call columns.
             */
            Uri CONTENT_URI = Calls.CONTENT_URI.buildUpon().appendQueryParameter("full", "1").build();

            /* Same as above plus the full info columns */
            String[] DEFAULT_PROJECTION = new String[]{
                    _ID,
                    NUMBER,
                    DIRECTION,
                    MISSED,
                    REJECTED,
                    NEW,
                    DURATION,
                    DATE,
                    SETUP_DATA_ID,
                    "setup_data_importance",
                    "setup_data_subject",
                    "setup_data_loc_lat",
                    "setup_data_loc_lon",
                    "setup_data_picture_id",
                    "setup_data_picture_path",
                    "setup_data_picture_remote",

                    UNANSWERED_DATA_ID,
                    "unanswered_data_text_note",
                    "unanswered_data_picture_id",
                    "unanswered_data_picture_path",

                    INCALL_SHARES,

                    DISPLAY_NUMBER
            };

            /**
             * This order differs from Calls.DEFAULT_PROJECTION: DATE is at 7 here but at 10 there.
             * A cursor built with this projection cannot be passed to Calls.parseCursor.
             */
            int DEFAULT_PROJECTION_COL_ID = 0;
            int DEFAULT_PROJECTION_COL_NUMBER = 1;
            int DEFAULT_PROJECTION_COL_DIRECTION = 2;
            int DEFAULT_PROJECTION_COL_MISSED = 3;
            int DEFAULT_PROJECTION_COL_REJECTED = 4;
            int DEFAULT_PROJECTION_COL_NEW = 5;
            int DEFAULT_PROJECTION_COL_DURATION = 6;
            int DEFAULT_PROJECTION_COL_DATE = 7;
            /* For left-joined set-up info's fields */
            int DEFAULT_PROJECTION_COL_SETUP_DATA_ID = 8;
            int DEFAULT_PROJECTION_COL_SETUP_DATA_IMPORTANCE = 9;
            int DEFAULT_PROJECTION_COL_SETUP_DATA_SUBJECT = 10;
            int DEFAULT_PROJECTION_COL_SETUP_DATA_LOCATION_LAT = 11;
            int DEFAULT_PROJECTION_COL_SETUP_DATA_LOCATION_LON = 12;
            int DEFAULT_PROJECTION_COL_SETUP_DATA_PICTURE_ID = 13;
            int DEFAULT_PROJECTION_COL_SETUP_DATA_PICTURE_PATH = 14;
            int DEFAULT_PROJECTION_COL_SETUP_DATA_PICTURE_REMOTE_PATH = 15;
            /* For left-joined unanswered info's fields */
            int DEFAULT_PROJECTION_COL_UNANSWERED_DATA_ID = 16;
            int DEFAULT_PROJECTION_COL_UNANSWERED_DATA_TEXT_NOTE = 17;
            /**
             * Positions 18 and 19 refer to the projection entries unanswered_data_picture_id and
             * unanswered_data_picture_path.
             */
            int DEFAULT_PROJECTION_COL_UNANSWERED_DATA_AUDIO_MESSAGE_ID = 18;
            int DEFAULT_PROJECTION_COL_UNANSWERED_DATA_AUDIO_MESSAGE_PATH = 19;
            /**
             * INCALL_SHARES and DISPLAY_NUMBER come last, at 20 and 21, after the two joined
             * blocks.
             */
            int DEFAULT_PROJECTION_COL_INCALL_SHARES = 20;
            int DEFAULT_PROJECTION_COL_DISPLAY_NUMBER = 21;
        }

        //region static methods
        public static Uri addNewCall(Context context, String number, int direction) {
            // Inserts a row at once, never through the batch, for a call that starts now. The row
            // has duration 0, is neither missed nor rejected, is marked new, and is dated with the
            // current time.
            ContentValues values = new ContentValues();

            // NUMBER gets the normalized dialing form, or PRIVATE_NUMBER, and the lookups later
            // match it exactly or with PHONE_NUMBERS_EQUAL. DISPLAY_NUMBER keeps the caller's
            // unchanged string.
            values.put(NUMBER, PhoneUtils.isPrivateNumber(number) ? PRIVATE_NUMBER : PhoneUtils.formatNumberForMobileDialing(number));
            values.put(DISPLAY_NUMBER, number);
            values.put(DIRECTION, direction);
            values.put(DURATION, 0);
            values.put(MISSED, CALL_NOT_MISSED);
            values.put(REJECTED, CALL_NOT_REJECTED);
            values.put(NEW, CALL_NEW);
            values.put(DATE, System.currentTimeMillis());

            // Returns the row URI from ContentResolver.insert, or null when the provider creates
            // no row.
            return context.getContentResolver().insert(CONTENT_URI, values);
        }

        protected static Uri addCall(Context context, NativeCallLog.LogEntry entry) {
            // Copies one native call log entry into the table. NUMBER and DISPLAY_NUMBER are
            // derived the same way as in addNewCall.
            ContentValues values = new ContentValues();
            String number = entry.getNumber();

            values.put(Calls.NUMBER, PhoneUtils.isPrivateNumber(number) ? PRIVATE_NUMBER : PhoneUtils.formatNumberForMobileDialing(number));
            values.put(Calls.DISPLAY_NUMBER, number);
            // Only an outgoing native entry gets 0. Every other type, including missed and
            // rejected, is stored as incoming (1).
            values.put(Calls.DIRECTION, entry.isOutgoingType() ? 0 : 1);
            values.put(Calls.DURATION, entry.getDuration());
            values.put(Calls.MISSED, entry.isMissedType() ? 1 : 0);
            values.put(Calls.REJECTED, entry.isRejectedType() ? 1 : 0);
            // NEW is 1 only when the native entry is both missed and new. For example, a new
            // answered incoming call is stored with NEW = 0.
            values.put(Calls.NEW, entry.isMissedType() && entry.isNew() ? 1 : 0);
            values.put(Calls.DATE, entry.getDate());

            // Reads the shared batch list under the lock. While a batch is open, the insert is
            // queued and the bare table URI is returned, because no row id exists yet. A caller
            // cannot parse an id from that URI.
            synchronized (batchLock) {
                if (batchedOperations != null) {
                    batchedOperations.add(
                            ContentProviderOperation.newInsert(CONTENT_URI)
                                    .withValues(values)
                                    .build()
                    );
                    return CONTENT_URI;
                }
            }

            // With no batch open, the row is inserted immediately and its row URI, or null, is
            // returned.
            return context.getContentResolver().insert(CONTENT_URI, values);
        }

        /**
         * Links a call row to an unanswered-info row by writing UNANSWERED_DATA_ID. The row must
         * match the entry's id, its direction, and its number exactly or by PHONE_NUMBERS_EQUAL.
         * If any of these differs from the stored row, nothing changes and the method returns 0.
         * The number is bound twice, once for each placeholder.
         */
        private static int addPostCallData(Context context, LogEntry entry, long newInfoId) {
            ContentValues values = new ContentValues();

            values.put(UNANSWERED_DATA_ID, newInfoId);

            return context.getContentResolver().update(
                    CONTENT_URI,
                    values,
                    _ID + " = " + entry.getId() + " AND " +
                    DIRECTION + " = " + entry.getDirection() + " AND " +
                    "((" + NUMBER + " = ?) OR PHONE_NUMBERS_EQUAL(" + NUMBER + ",?))",
                    new String[] { String.valueOf(entry.getNumber()), String.valueOf(entry.getNumber()) });
        }

        /**
         * Attaches completed pre-call composer data to a call. Only the newest RichCallData row
         * whose destination is one of the two given values is examined. It is used only if its
         * contact resembles the call's number, it is at most one hour old, and its destination
         * type matches the call's direction. Returns true when the provider reports at least one
         * updated row.
         */
        public static boolean updatePreCallData(@NonNull Context context, long callId) {
            logger.debug("Updating pre call data for call with id " + callId);

            // Retrieve the call for the given id
            LogEntry callEntry = getCall(context, callId);

            // Retrieve last and recent incoming or outgoing invite
            Cursor cursor = context.getContentResolver()
                    .query(RichCallData.getContentUri(context),
                            new String[] { "sessionId", "destination", "contact", "_date" },
                            "destination IN (?,?)",
                            new String[] { "108", "107" },
                            "_date DESC");

            // Stays empty unless every check below passes. In that case the final update sends no
            // columns.
            ContentValues values = new ContentValues();

            if (cursor != null) {
                // Only the first row, which is the newest because of "_date DESC", is considered.
                // Older invites are never tried.
                if (cursor.moveToFirst()) {
                    // Check only the number and whether the invite is recent enough (one hour)
                    String number = cursor.getString(2);
                    long date = cursor.getLong(3);
                    // 3600000 ms is 60 × 60 × 1000. An invite from 59 minutes ago counts as
                    // recent; one from 61 minutes ago does not.
                    boolean inviteIsRecent = Calendar.getInstance().getTimeInMillis() - date <= 3600000L;

                    if (PhoneUtils.phoneNumbersSimilar(callEntry.getNumber(), number) && inviteIsRecent) {
                        int destination = cursor.getInt(1);

                        // An outgoing call-composer event pairs only with an outgoing call, and an
                        // incoming one only with an incoming call. Any other combination leaves
                        // the values empty.
                        if ((destination == EventLogData.TYPE_OUTGOING_CALL_COMPOSER && callEntry.isOutgoing()) ||
                                (destination == EventLogData.TYPE_INCOMING_CALL_COMPOSER && callEntry.isIncoming()))
                        {
                            // Column 0 is the invite's sessionId. It is used as the key into the
                            // composer table.
                            CallComposer.Info info = CallComposer.getInfo(cursor.getString(0));
                            // If info entry was found and it's completed
                            if (info != null && info.complete) {
                                logger.debug("Setting setup_data_id with id " + info.id + " to call entry with id" + callId);
                                // Set only when composer info exists for the session and its
                                // complete flag is set, so unfinished composer data is never
                                // linked.
                                values.put(SETUP_DATA_ID, info.id);
                            }
                        }
                    }
                }
                // Closed inside the null check, after every path through the row checks.
                cursor.close();
            }

            // Updates through the row URI built from the loaded entry's id.
            return context.getContentResolver().update(ContentUris.withAppendedId(CONTENT_URI, callEntry.getId()), values, null, null) > 0;
        }

        /**
         * Removes every share link first and then every call row. The native call log is not
         * touched; deleteAll does both.
         */
        public static void clearLogs(Context context) {
            CallSharedContents.delete(context, null, null);
            context.getContentResolver().delete(CONTENT_URI, null, null);
        }

        /**
         * Update the call log
         */
        protected static int updateCall(Context context, NativeCallLog.LogEntry entry, LogEntry callEntry) {
            // check if user and database call log entries matches
            if (!TextUtils.equals(entry.getNumber(), callEntry.getNumber()) &&
                !PhoneUtils.phoneNumbersSimilar(entry.getNumber(), callEntry.getNumber()))
            {
                // Returns 0 without writing when the numbers are neither textually equal nor
                // similar according to PhoneUtils.phoneNumbersSimilar.
                return 0;
            }

            // check if the call direction matches, example: outgoing entry may overwrite call log entries, incoming will not
            if (entry.isOutgoingType() && !callEntry.isOutgoing()) {
                // The only direction pairing that is refused is a native outgoing entry against a
                // stored incoming row. A native incoming entry passes this check for either stored
                // direction.
                return 0;
            }

            // update
            ContentValues values = new ContentValues();

            // Only duration, missed, rejected, new and date are overwritten. Number, display
            // number, direction and the linked info ids keep their stored values.
            values.put(Calls.DURATION, entry.getDuration());
            values.put(Calls.MISSED, entry.isMissedType() ? 1 : 0);
            values.put(Calls.REJECTED, entry.isRejectedType() ? 1 : 0);
            values.put(Calls.NEW, entry.isMissedType() && entry.isNew() ? 1 : 0);
            values.put(Calls.DATE, entry.getDate());

            // While a batch is open, the update is queued with the same selection as the direct
            // path. The method returns 1 before the provider has matched any row.
            synchronized (batchLock) {
                if (batchedOperations != null) {
                    batchedOperations.add(
                            ContentProviderOperation.newUpdate(CONTENT_URI)
                                    .withValues(values)
                                    .withSelection(
                                            _ID + " = " + callEntry.getId() + " AND " +
                                            DIRECTION + " = " + callEntry.getDirection() + " AND " +
                                            "((" + NUMBER + " = ?) OR PHONE_NUMBERS_EQUAL(" + NUMBER + ",?))",
                                            new String[] { String.valueOf(callEntry.getNumber()), String.valueOf(callEntry.getNumber()) })
                                    .build());
                    return 1;
                }
            }

            // Direct update. The count is the number of rows matching id, stored direction and
            // number.
            return context.getContentResolver().update(
                    CONTENT_URI,
                    values,
                    _ID + " = " + callEntry.getId() + " AND " +
                    DIRECTION + " = " + callEntry.getDirection() + " AND " +
                    "((" + NUMBER + " = ?) OR PHONE_NUMBERS_EQUAL(" + NUMBER + ",?))",
                    new String[] { String.valueOf(callEntry.getNumber()), String.valueOf(callEntry.getNumber()) });
        }

        /**
         * Reads every field by fixed position, so the cursor must have been built with
         * DEFAULT_PROJECTION in its declared order.
         */
        protected static LogEntry parseCursor(Context context, Cursor cursor) {
            LogEntry call = new LogEntry();

            call.setId(cursor.getInt(DEFAULT_PROJECTION_COL_ID));
            call.setNumber(cursor.getString(DEFAULT_PROJECTION_COL_NUMBER));
            call.setDirection(cursor.getInt(DEFAULT_PROJECTION_COL_DIRECTION));
            call.setDuration(cursor.getInt(DEFAULT_PROJECTION_COL_DURATION));
            call.setMissed(cursor.getInt(DEFAULT_PROJECTION_COL_MISSED) == CALL_MISSED);
            call.setRejected(cursor.getInt(DEFAULT_PROJECTION_COL_REJECTED) == CALL_REJECTED);
            call.setIsNew(cursor.getInt(DEFAULT_PROJECTION_COL_NEW) == CALL_NEW);
            call.setDate(cursor.getLong(DEFAULT_PROJECTION_COL_DATE));

            // The primitive longs are autoboxed into the Long fields, so values parsed here are
            // never null.
            call.setupInfoId = cursor.getLong(DEFAULT_PROJECTION_COL_SETUP_DATA_ID);
            call.unansweredInfoId = cursor.getLong(DEFAULT_PROJECTION_COL_UNANSWERED_DATA_ID);

            // True only when the column holds exactly 1. Any other value reads as false.
            call.inCallShares = cursor.getInt(DEFAULT_PROJECTION_COL_INCALL_SHARES) == 1;

            call.setDisplayNumber(cursor.getString(DEFAULT_PROJECTION_COL_DISPLAY_NUMBER));
            return call;
        }

        /**
         * Parses at most the first row. The finally block closes the cursor even when parsing
         * throws. A null or empty cursor yields null.
         */
        private static LogEntry parseSingleEntry(Context context, Cursor cursor) {
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return parseCursor(context, cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Addresses the row by its id in the URI, so there is at most one result.
         */
        public static LogEntry getCall(Context context, long id) {
            Cursor cursor = context.getContentResolver().query(
                    ContentUris.withAppendedId(CONTENT_URI, id),
                    DEFAULT_PROJECTION, null, null, Calls.DEFAULT_SORT_ORDER);
            return parseSingleEntry(context, cursor);
        }

        /**
         * DEFAULT_SORT_ORDER is newest date first, so the first row is the most recent call in any
         * direction.
         */
        public static LogEntry getLastCall(Context context) {
            Cursor cursor = context.getContentResolver().query(
                    CONTENT_URI,
                    DEFAULT_PROJECTION, null, null, DEFAULT_SORT_ORDER);
            return parseSingleEntry(context, cursor);
        }

        /**
         * The direction filter is inlined into the selection, so the result is the most recent
         * outgoing call.
         */
        public static LogEntry getLastOutgoingCall(Context context) {
            Cursor cursor = context.getContentResolver().query(
                    CONTENT_URI,
                    DEFAULT_PROJECTION, DIRECTION + " = " + DIRECTION_OUTGOING, null, DEFAULT_SORT_ORDER);
            return parseSingleEntry(context, cursor);
        }

        public static LogEntry getLastCallWith(Context context, String number) {
            // The number is bound twice: once for the exact match and once for
            // PHONE_NUMBERS_EQUAL, so a differently formatted input can still match the stored
            // normalized form.
            String selection = NUMBER + " = ? OR PHONE_NUMBERS_EQUAL(" + NUMBER + ",?)";
            Cursor cursor = context.getContentResolver().query(
                    CONTENT_URI,
                    DEFAULT_PROJECTION,
                    selection,
                    new String[] { number, number },
                    DEFAULT_SORT_ORDER);
            return parseSingleEntry(context, cursor);
        }

        public static LogEntry getLastMissedCallFrom(Context context, String number) {
            // Counts as missed only for incoming rows that are flagged missed or have duration 0.
            // For example, an incoming row with MISSED = 0 and DURATION = 0 is returned, while an
            // incoming row with MISSED = 0 and DURATION = 45 is not.
            String selection = "(" + NUMBER + " = ? OR " + "PHONE_NUMBERS_EQUAL(" + NUMBER + ",?)" + ")" +
                    " AND " + DIRECTION + " = " + DIRECTION_INCOMING +
                    " AND " + "(" + MISSED + " = " + CALL_MISSED + " OR " + DURATION + " = 0" + ")";

            Cursor cursor = context.getContentResolver().query(
                    CONTENT_URI,
                    DEFAULT_PROJECTION,
                    selection,
                    new String[] { number, number },
                    DEFAULT_SORT_ORDER);

            return parseSingleEntry(context, cursor);
        }

        public static int deleteCall(Context context, long callId) {
            // The row is read before anything is deleted, because its number and date are needed
            // afterwards to find the native call log entry.
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, callId);

            LogEntry entry = parseSingleEntry(context, context.getContentResolver().query(uri, null, null, null, null));

            // Returns 0 without touching any table when the call row does not exist.
            if (entry == null) {
                return 0;
            }
            // Delete associated data entries
            CallSharedContents.delete(context, CallSharedContents.CALL_ID + " = ? ", new String[]{String.valueOf(callId)});

            // The share links for this call are removed before the call row itself. The returned
            // count covers only the call table, not the native rows removed after it.
            int rc = context.getContentResolver().delete(uri, null, null);

            // Delete associated native call log entry
            NativeCallLog.delete(context,
                    "((number = ?) OR PHONE_NUMBERS_EQUAL(number,?))" +
                    " AND date = " + entry.getDate(),
                    new String[] { String.valueOf(entry.getNumber()), String.valueOf(entry.getNumber()) });
            // The native delete matches the stored number exactly or by PHONE_NUMBERS_EQUAL, plus
            // the exact stored date, so a native row whose date differs by even one millisecond
            // stays.
            return rc;
        }

        public static int deleteCall(Context context, LogEntry entry) {
            // Returns 0 for a null entry. Otherwise it delegates to the id-based overload, which
            // reloads the row.
            if (null == entry) {
                return 0;
            }
            return deleteCall(context, entry.getId());
        }

        /**
         * @see android.content.ContentResolver#query(Uri, String[], String, String[], String)
         */
        public static Cursor query(Context context, String[] projection, String selection, String sortOrder) {
            // No selection arguments are passed, so any values in the selection must be written
            // inline. A null sortOrder becomes newest first.
            return context.getContentResolver().query(
                    CONTENT_URI,
                    projection,
                    selection,
                    null,
                    sortOrder == null ? DEFAULT_SORT_ORDER : sortOrder);
        }

        static Cursor queryAll(Context context) {
            // Oldest first.
            return query(context, EnrichedCallLog.Calls.DEFAULT_PROJECTION, null, EnrichedCallLog.Calls.DATE + " ASC");
        }

        /**
         * True when the call table holds at least one row. The cursor is always closed before
         * returning.
         */
        public static boolean hasCalls(Context context) {
            Cursor handle = queryAll(context);
            if (handle == null) {
                return false;
            }

            try {
                return handle.moveToFirst();
            } finally {
                if (handle != null) {
                    handle.close();
                }
            }
        }

        /**
         * Clears share links and call rows through clearLogs, then deletes every native call log
         * row, because the native selection is null.
         */
        public static void deleteAll(Context context) {
            Calls.clearLogs(context);
            NativeCallLog.delete(context, null, null);
        }

        /**
         * Returns a sorted list of phone numbers corresponding to numbers with most calls
         * @param context The app's context
         * @param limit Number of records to return
         * @return List of phone numbers
         */
        public static List<String> getMostCalledPhoneNumbers(Context context, int limit) {
            // Only NUMBER is fetched. The sort order has no effect on the result, because counting
            // goes through a HashMap.
            Cursor cursor = EnrichedCallLog.Calls.query(context, new String[]{EnrichedCallLog.Calls.NUMBER}, null, EnrichedCallLog.Calls.NUMBER + " desc");

            Map<String, Integer> map = new HashMap<String, Integer>();
            String number;

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        number = cursor.getString(0);

                        if (number != null) {
                            // Numbers are formatted again before counting, so stored numbers that
                            // differ only in format share one counter. Null numbers are skipped.
                            number = PhoneUtils.formatNumberForMobileDialing(number);

                            Integer val = map.get(number);
                            // Starts a new number at 1 and otherwise adds 1 to its count.
                            map.put(number, val == null ? 1 : val + 1);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(map.entrySet());
            // Orders by count, highest first. Collections.sort is stable, so ties keep the
            // HashMap's iteration order, which is unspecified. For example, counts A=3, B=5, C=1
            // sort to B, A, C.
            Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
                public int compare(Map.Entry<String, Integer> lhs, Map.Entry<String, Integer> rhs) {
                    return (rhs.getValue()).compareTo(lhs.getValue());
                }
            });

            int i = 0;
            List<String> topNumbers;
            Iterator<Map.Entry<String, Integer>> iterator = list.iterator();

            // Stops after limit numbers or at the end of the list. With the counts above and limit
            // 2 the result is [B, A]; with limit 5 it is all three.
            for (topNumbers = new ArrayList<String>(limit); i < limit && iterator.hasNext(); i++) {
                Map.Entry<String, Integer> entry = iterator.next();
                topNumbers.add(entry.getKey());
            }

            return topNumbers;
        }
        //endregion

        //region batch processing methods
        private static final Object batchLock = new Object();
        /**
         * Null means no batch is open and writes go straight to the provider. A non-null list
         * means addCall and updateCall append to it. It is static and shared across threads, and
         * is read and replaced only while holding batchLock.
         */
        private static ArrayList<ContentProviderOperation> batchedOperations;

        /**
         * Replaces any list already open, so operations queued since an earlier startBatch and not
         * yet applied are dropped.
         */
        public static void startBatch() {
            synchronized (batchLock) {
                batchedOperations = new ArrayList<>();
            }
        }

        /**
         * Call only after startBatch: the copy needs a non-null list. The copy is taken and the
         * shared list cleared under the lock, so writes arriving after this point go direct. The
         * provider call runs outside the lock.
         */
        public static void applyBatch(Context context) {
            try {
                ArrayList<ContentProviderOperation> batch;
                synchronized (batchLock) {
                    batch = new ArrayList<>(batchedOperations);
                    batchedOperations = null;
                }
                // The queued operations are applied in the order they were added.
                context.getContentResolver().applyBatch(AUTHORITY, batch);
            } catch (RemoteException e) {
                // All three failure kinds are only logged. The caller gets no signal, and the
                // batch is already gone, because the shared list was cleared before the call.
                logger.error("Remote error applying batch operation", e);
            } catch (OperationApplicationException e) {
                logger.error("Problem applying operation batch", e);
            } catch (ArrayIndexOutOfBoundsException e) {
                logger.error("Array index out of bounds applying batch operation", e);
            }
        }
        //endregion
    }
    //endregion

    //region CallFile
    public static class CallFile implements BaseColumns {

        /**
         * Files table URI. A single row is addressed by appending its id, as queryFileInfo does.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/files");

        public static final String TABLE = "ec_logs_files";

        /**
         * Session id.
         */
        public static final String SESSION_ID = "session_id";
        /**
         * Message id.
         */
        public static final String MSG_ID = "msg_id";
        /**
         * Remote URL. Structure is depending on the file structure
         */
        public static final String REMOTE_PATH = "remotePath";
        /**
         * Validity
         */
        public static final String REMOTE_VALIDITY = "remoteValidity";
        /**
         * Local URL
         */
        public static final String LOCAL_PATH = "localPath";
        /**
         * Delivery status.
         */
        public static final String DELIVERY_STATUS = "deliveryStatus";
        /**
         * Indicates if a display notification has been requested.
         */
        public static final String DISPLAYED_REQUESTED = "displayedRequested";
        /**
         * The date of the file entry.
         */
        public static final String DATE = "date";
        /**
         * Default sort order.
         */
        public static final String DEFAULT_SORT_ORDER = DATE + " DESC";
        /**
         * Default projection.
         */
        public static final String[] DEFAULT_PROJECTION = new String[]{
                _ID,
                REMOTE_PATH,
                LOCAL_PATH,
                DATE
        };

        /**
         * Positions in CallFile.DEFAULT_PROJECTION. queryFileInfo builds its own five-column
         * projection, with REMOTE_VALIDITY at 2, and reads fixed positions 0 to 4 of that
         * projection instead.
         */
        public static final int DEFAULT_PROJECTION_COL_ID = 0;
        public static final int DEFAULT_PROJECTION_COL_REMOTE_PATH = 1;
        public static final int DEFAULT_PROJECTION_COL_LOCAL_PATH = 2;
        public static final int DEFAULT_PROJECTION_COL_DATE = 3;

        //region static methods
        private static FileInfo addNewFile(Context context, @NonNull Uri remotePath, Long remoteValidity, File localFile, @NonNull String sessionId, DeliveryStatus deliveryStatus) {
            // Inserts one file row tied to a session. addPictureFileInfo and addAudioMessage
            // create their file rows through this method.
            ContentValues values = new ContentValues();

            values.put(SESSION_ID, sessionId);
            values.put(REMOTE_PATH, remotePath.toString());
            values.put(REMOTE_VALIDITY, remoteValidity);

            if (localFile != null) {
                // The local file is stored as a file URI string. queryFileInfo turns it back into
                // a File from that URI's path.
                values.put(LOCAL_PATH, Uri.fromFile(localFile).toString());
            }

            // The delivery columns are written only when a status is given. Audio messages pass
            // null, so their rows keep the column defaults.
            if (deliveryStatus != null) {
                values.put(MSG_ID, deliveryStatus.getMsgId());
                values.put(DELIVERY_STATUS, deliveryStatus.getStatus());
                values.put(DISPLAYED_REQUESTED, deliveryStatus.isDisplayRequested());
            }

            // The same timestamp goes into the row and into the returned object, so both agree.
            long dateNow = System.currentTimeMillis();

            values.put(DATE, dateNow);

            Uri createdUri = context.getContentResolver().insert(CONTENT_URI, values);

            // The id comes from the last path segment of the returned row URI. The returned object
            // has no remoteValidity set, so it reads 0 until the row is queried again.
            if (createdUri != null) {
                FileInfo info = new FileInfo();
                info.id = ContentUris.parseId(createdUri);
                info.date = dateNow;
                info.localFile = localFile;
                info.remoteUrl = remotePath;
                return info;
            }
            // Null when the provider created no row. Callers then link nothing.
            return null;
        }

        public static int deleteFile(Context context, String sessionId) {
            // Deletes every file row carrying this session id, not just one.
            return context.getContentResolver().delete(CONTENT_URI, SESSION_ID + "=?", new String[]{sessionId});
        }

        /**
         * With no id, the table URI is queried and the first row returned for the session is used.
         * No sort order is passed.
         */
        public static FileInfo getLastFileInfo(@NonNull String sessionId) {
            return queryFileInfo(sessionId, null);
        }

        public static FileInfo getFileInfo(@NonNull String sessionId, long id) {
            // The session id is still part of the selection, so an id that belongs to another
            // session yields null.
            return queryFileInfo(sessionId, id);
        }

        /**
         * Queries through the application context from AndroidFactory, not a caller-supplied one.
         * Parses only the first row and closes the cursor in finally.
         */
        private static FileInfo queryFileInfo(@NonNull String sessionId, Long fileInfoId) {
            // Query the given file info or the last one if not set.
            Uri uri = CONTENT_URI;
            if (fileInfoId != null) {
                uri = ContentUris.withAppendedId(CONTENT_URI, fileInfoId);
            }

            String[] projection = new String[]{
                    _ID,
                    REMOTE_PATH,
                    REMOTE_VALIDITY,
                    LOCAL_PATH,
                    DATE
            };
            Cursor cursor = AndroidFactory.getApplicationContext().getContentResolver()
                    .query(uri,
                            projection,
                            SESSION_ID + " = ? ",
                            new String[]{ sessionId },
                            null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {

                        FileInfo info = new FileInfo();

                        info.id = cursor.getLong(0);
                        // Remote and local paths stay null when their columns are null. The
                        // numeric columns are read directly.
                        if (cursor.getString(1) != null) {
                            info.remoteUrl = Uri.parse(cursor.getString(1));
                        }
                        info.remoteValidity = cursor.getLong(2);
                        if (cursor.getString(3) != null) {
                            // LOCAL_PATH holds a file URI string, so its path component is taken
                            // before building the File.
                            info.localFile = new File(Uri.parse(cursor.getString(3)).getPath());
                        }
                        info.date = cursor.getLong(4);

                        return info;
                    }

                } finally {
                    cursor.close();
                }
            }

            return null;
        }

        /**
         * Both the session id and the row id must match. Otherwise the result is null.
         */
        public static DeliveryStatus getDeliveryStatus(@NonNull String sessionId, @NonNull FileInfo info) {

            String[] projection = new String[]{
                    MSG_ID,
                    DELIVERY_STATUS,
                    DISPLAYED_REQUESTED
            };

            Cursor cursor = AndroidFactory.getApplicationContext().getContentResolver()
                    .query(CONTENT_URI,
                            projection,
                            SESSION_ID + " = ?" + " AND " + _ID + " = ?",
                            new String[]{ sessionId, String.valueOf(info.getId()) },
                            null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return parseDeliveryStatus(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }

            return null;
        }

        /**
         * Updates every file row carrying this message id, whatever its session. When
         * StringUtils.isEmpty reports the id empty, nothing is queried and 0 is returned.
         */
        public static int updateDeliveryStatus(@NonNull DeliveryStatus deliveryStatus, String newStatus) {
            if (!StringUtils.isEmpty(deliveryStatus.getMsgId())) {
                ContentValues values = new ContentValues();

                values.put(DELIVERY_STATUS, newStatus);

                return AndroidFactory.getApplicationContext().getContentResolver()
                        .update(CONTENT_URI, values, MSG_ID + " = ?", new String[]{deliveryStatus.getMsgId()});
            }
            return 0;
        }

        /**
         * Finds columns by name, so it works with any projection containing these three.
         * getColumnIndexOrThrow throws if one is absent.
         */
        private static DeliveryStatus parseDeliveryStatus(Cursor cursor) {
            DeliveryStatus deliveryStatus = new DeliveryStatus();

            deliveryStatus.msgId = cursor.getString(cursor.getColumnIndexOrThrow(MSG_ID));
            deliveryStatus.status = cursor.getString(cursor.getColumnIndexOrThrow(DELIVERY_STATUS));
            // '1' to boolean conversion
            // ("0".equals(DISPLAYED_REQUESTED#String) == false) results to TRUE in case nothing is stored in database
            deliveryStatus.displayRequested = "1".equals(cursor.getString(cursor.getColumnIndexOrThrow(DISPLAYED_REQUESTED)));

            return deliveryStatus;
        }
        //endregion

        //region inner classes

        /**
         * Class used to supply details about a file share info.
         */
        public static class FileInfo implements Parcelable {

            /**
             * Row id in the files table. CallComposer and CallUnanswered rows store this value as
             * their file reference.
             */
            private long id;
            private Uri remoteUrl;
            private long remoteValidity;
            private File localFile;
            private long date;

            public FileInfo() {
            }

            /**
             * Reads id, URI, validity, path string and date in exactly the order writeToParcel
             * writes them. Changing one side requires changing the other.
             */
            public FileInfo(Parcel in) {
                id = in.readLong();
                remoteUrl = in.readParcelable(Uri.class.getClassLoader());
                remoteValidity = in.readLong();

                String filePath = in.readString();
                // A null string stands for no local file, which matches the null that
                // writeToParcel writes in that case.
                if (filePath != null) {
                    localFile = new File(filePath);
                }

                date = in.readLong();
            }

            public long getId() { return id; }

            /**
             * Returns the remote URL.
             *
             * @return URL
             */
            public Uri getRemoteUrl() { return remoteUrl; }

            public long getRemoteValidity() {return remoteValidity; }

            /**
             * Returns the local file associated to the transfer.
             *
             * @return Local file
             */
            public File getLocalFile() { return localFile; }

            public long getDate() { return date; }

            //region Overrides --
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public String toString() {
                // A missing local file prints as an empty value.
                return "{" +
                        " id=" + id +
                        ", remote-url='" + remoteUrl + '\'' +
                        ", remote-validity=" + remoteValidity +
                        ", local-file=" + (localFile != null ? localFile.getPath() : "") +
                        ", date=" + date +
                        " }";
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(id);
                dest.writeParcelable(remoteUrl, flags);
                dest.writeLong(remoteValidity);
                // The absolute path is written, so the rebuilt File always holds an absolute path.
                dest.writeString(localFile != null ? localFile.getAbsolutePath() : null);
                dest.writeLong(date);
            }

            /**
             * Required for Parcelable. CallComposer.Info.readParcelable uses it to rebuild the
             * picture.
             */
            public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
                public FileInfo createFromParcel(Parcel in) {
                    return new FileInfo(in);
                }

                public FileInfo[] newArray(int size) {
                    return new FileInfo[size];
                }
            };
            //endregion
        }

        /**
         * Class to supply details about file delivery status.
         */
        public static class DeliveryStatus {

            /**
             * Package-private, so parseDeliveryStatus can fill these fields directly.
             */
            String msgId;
            String status;
            boolean displayRequested;

            public DeliveryStatus() {}

            public DeliveryStatus(String msgId, String status, boolean displayRequested) {
                this.msgId = msgId;
                this.status = status;
                this.displayRequested = displayRequested;
            }

            public String getMsgId() {
                return msgId;
            }

            public String getStatus() {
                return status;
            }

            public boolean isDisplayRequested() {
                return displayRequested;
            }

            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                builder.append("{").append(" msgId= ").append(msgId).append("; ")
                        .append("status= ").append(status).append("; ")
                        .append("displayRequested= ").append(displayRequested)
                        .append("}");
                return builder.toString();
            }
        }
        //endregion
    }
    //endregion

    //region CallComposer
    public static class CallComposer implements BaseColumns {

        public static final String TABLE = "ec_call_composer";

        /**
         * Composer table URI. Rows are keyed by session id, and addInfo reuses the newest row for
         * a session.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/composer");

        /**
         * Session id.
         */
        public static final String SESSION_ID = "session_id";
        /**
         * Importance.
         */
        public static final String IMPORTANCE = "importance";
        /**
         * Subject.
         */
        public static final String SUBJECT = "subject";
        /**
         * Location's latitude.
         */
        public static final String LOCATION_LAT = "location_lat";
        /**
         * Location's longitude.
         */
        public static final String LOCATION_LON = "location_lon";
        /**
         * Picture id.
         */
        public static final String PICTURE_FILE_ID = "picture_file_id";
        /**
         * Complete indicates that all initial configuration steps are finished.
         */
        public static final String COMPLETE = "complete";
        /**
         * The date of the entry.
         */
        public static final String DATE = "date";
        /**
         * Default sort order.
         */
        public static final String DEFAULT_SORT_ORDER = DATE + " DESC";
        /**
         * Default projection.
         */
        public static final String[] DEFAULT_PROJECTION = new String[]{
                _ID,
                SESSION_ID,
                IMPORTANCE,
                SUBJECT,
                LOCATION_LAT,
                LOCATION_LON,
                PICTURE_FILE_ID,
                COMPLETE,
                DATE
        };

        /**
         * Positions in CallComposer.DEFAULT_PROJECTION, which parseCursor reads by position.
         */
        public static final int DEFAULT_PROJECTION_COL_ID = 0;
        public static final int DEFAULT_PROJECTION_COL_SESSION_ID = 1;
        public static final int DEFAULT_PROJECTION_COL_IMPORTANCE = 2;
        public static final int DEFAULT_PROJECTION_COL_SUBJECT = 3;
        public static final int DEFAULT_PROJECTION_COL_LOCATION_LAT = 4;
        public static final int DEFAULT_PROJECTION_COL_LOCATION_LON = 5;
        public static final int DEFAULT_PROJECTION_COL_PICTURE_FILE_ID = 6;
        public static final int DEFAULT_PROJECTION_COL_COMPLETE = 7;
        public static final int DEFAULT_PROJECTION_COL_DATE = 8;

        //region static methods
        public static Uri addInfo(@NonNull String sessionId, Boolean important, String subject,
                                  Location location, CallFile.FileInfo picture) {

            logger.debug("Add info "
                    + "[sessionID:" + sessionId
                    + "; importance:" + important
                    + "; subject:" + subject
                    + "; location:" + location
                    + "; picture:" + picture + "]");

            // Only non-null arguments go into the values, so updating an existing row keeps its
            // other columns. For example, addSubjectInfo followed by addImportanceInfo leaves both
            // the subject and the importance set.
            ContentValues values = new ContentValues();

            values.put(SESSION_ID, sessionId);
            if (important != null) {
                // Stored from the Boolean. parseCursor reads it back as an int and treats only 1
                // as important.
                values.put(IMPORTANCE, important);
            }
            if (subject != null) {
                values.put(SUBJECT, subject);
            }
            if (location != null) {
                values.put(LOCATION_LAT, location.getLatitude());
                values.put(LOCATION_LON, location.getLongitude());
            }
            if (picture != null) {
                values.put(PICTURE_FILE_ID, picture.getId());
            }

            long dateNow = System.currentTimeMillis();

            // The date is refreshed on every call, so it records the most recent change to any
            // field.
            values.put(DATE, dateNow);

            // First try to update only the entries with this session id
            // There should be a unique session id
            // Query just to check for existing entries
            Cursor cursor = AndroidFactory.getApplicationContext().getContentResolver()
                    .query(CONTENT_URI,
                            new String[]{ _ID },
                            SESSION_ID + " = ?",
                            new String[]{ sessionId },
                            DEFAULT_SORT_ORDER);

            // 0 means no existing row. If several rows share the session, the newest by date is
            // the one updated.
            long updateId = 0;
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        updateId = cursor.getLong(0);
                    }
                } finally {
                    cursor.close();
                }
            }

            // Returns the row URI whatever count the update reports. Only the insert path can
            // return null.
            if (updateId > 0) {
                Uri updateUri = ContentUris.withAppendedId(CONTENT_URI, updateId);
                AndroidFactory.getApplicationContext().getContentResolver().update(updateUri, values, null, null);
                return updateUri;
            }
            // If there was no previous info for this session, add a new entry
            return AndroidFactory.getApplicationContext().getContentResolver().insert(CONTENT_URI, values);
        }

        public static boolean addImportanceInfo(@NonNull String sessionId, boolean important) {
            // The primitive is autoboxed, so false is written explicitly rather than skipped.
            // Returns true when addInfo returns a non-null URI.
            return addInfo(sessionId, important, null, null, null) != null;
        }

        public static boolean addSubjectInfo(@NonNull String sessionId, String subject) {
            // A null subject is skipped by addInfo, so passing null only refreshes the date, or
            // creates a bare row.
            return addInfo(sessionId, null, subject, null, null) != null;
        }

        public static boolean addLocationInfo(@NonNull String sessionId, Location location) {
            // Latitude and longitude are written together, or not at all when location is null.
            return addInfo(sessionId, null, null, location, null) != null;
        }

        public static boolean addPictureFileInfo(@NonNull String sessionId, @NonNull String remotePath, Long validity, @Nullable String localPath, CallFile.DeliveryStatus status) {
            // The file row is created first, then linked. If addNewFile returns null, addInfo
            // receives no picture and leaves the picture column untouched, yet still returns true
            // if the upsert succeeds.
            CallFile.FileInfo file = CallFile.addNewFile(AndroidFactory.getApplicationContext(), Uri.parse(remotePath),
                    validity, localPath == null ? null : new File(localPath), sessionId, status);

            return addInfo(sessionId, null, null, null, file) != null;
        }

        public static boolean removePictureFileInfo(@NonNull String sessionId) {
            ContentValues values = new ContentValues();
            // The cast selects the Integer overload of ContentValues.put, because a bare null
            // literal would be ambiguous between its overloads. The column is cleared on every row
            // of the session.
            values.put(PICTURE_FILE_ID, (Integer)null);

            AndroidFactory.getApplicationContext().getContentResolver().update(CONTENT_URI, values, SESSION_ID + " = ?", new String[]{ sessionId });

            // Remove also the file from CallFile table
            CallFile.deleteFile(AndroidFactory.getApplicationContext(), sessionId);

            return true;
        }

        public static void setComplete(@NonNull String sessionId, boolean completeValue) {
            // Updates every row of the session. If none exists, addInfo creates one with
            // importance set to false, and the update runs a second time on that new row.
            ContentValues values = new ContentValues();
            values.put(COMPLETE, completeValue ? 1 : 0);

            int updated = AndroidFactory.getApplicationContext().getContentResolver()
                    .update(CONTENT_URI,
                            values,
                            SESSION_ID + " = ?",
                            new String[]{ sessionId });

            // If no row was updated, entry for this session doesn't exist yet -
            // create new one and mark it as completed.
            if (updated == 0) {
                logger.debug("Not possible mark session info as completed. Session info not found.");
                if (addInfo(sessionId, false, null, null, null) != null) {
                    logger.debug("New info entry to session " + sessionId + " added.");
                    // update again
                    updated = AndroidFactory.getApplicationContext().getContentResolver()
                            .update(CONTENT_URI,
                                    values,
                                    SESSION_ID + " = ?",
                                    new String[]{ sessionId });
                } else {
                    logger.debug("Not possible add new info entry to session " + sessionId);
                }
            }

            // Reports the count from the last update attempt. 0 means the row could not be created
            // either.
            logger.debug("Set complete - updated row count: " + updated);
        }

        /**
         * Get the latest call composer info for the given session id.
         *
         * @param sessionId the unique session id
         * @return the info or NULL if none exists
         */
        @Nullable
        public static Info getInfo(@NonNull String sessionId) {
            // Newest row for the session first. Only that row is parsed.
            Cursor cursor = AndroidFactory.getApplicationContext().getContentResolver()
                    .query(CONTENT_URI,
                            DEFAULT_PROJECTION,
                            SESSION_ID + " = ? ",
                            new String[]{ sessionId },
                            DEFAULT_SORT_ORDER);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return parseCursor(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Get call composer info with the give id.
         *
         * @param entryId the entry id
         * @return the info or NULL if none exists
         */
        @Nullable
        public static Info getInfo(long entryId) {
            // Fetched by row id through the URI, with no session filter.
            Cursor cursor = AndroidFactory.getApplicationContext().getContentResolver()
                    .query(ContentUris.withAppendedId(CONTENT_URI, entryId),
                            DEFAULT_PROJECTION,
                            null,
                            null,
                            DEFAULT_SORT_ORDER);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return parseCursor(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Parse call composer info data from the given cursor.
         *
         * @param cursor the cursor to parse
         * @return the info object with the parsed data
         */
        public static Info parseCursor(Cursor cursor) {
            // Reads by position from CallComposer.DEFAULT_PROJECTION. importance and complete
            // count as true only when they equal 1.
            Info data = new Info();
            data.id = cursor.getInt(DEFAULT_PROJECTION_COL_ID);
            data.important = (cursor.getInt(DEFAULT_PROJECTION_COL_IMPORTANCE) == 1);
            data.subject = cursor.getString(DEFAULT_PROJECTION_COL_SUBJECT);
            // Builds a Location only when both coordinates are non-null. A row with just one
            // coordinate yields no location.
            if (!cursor.isNull(DEFAULT_PROJECTION_COL_LOCATION_LAT) &&
                    !cursor.isNull(DEFAULT_PROJECTION_COL_LOCATION_LON)) {
                data.location = new Location("");
                data.location.setLatitude(cursor.getDouble(DEFAULT_PROJECTION_COL_LOCATION_LAT));
                data.location.setLongitude(cursor.getDouble(DEFAULT_PROJECTION_COL_LOCATION_LON));
            }

            // Only a positive id is looked up. Each parsed row then makes its own query into the
            // files table, filtered by this row's session id.
            long fileInfoId = cursor.getLong(DEFAULT_PROJECTION_COL_PICTURE_FILE_ID);
            if (fileInfoId > 0) {
                String sessionId = cursor.getString(DEFAULT_PROJECTION_COL_SESSION_ID);
                // Get the file info for the given picture id
                data.picture = CallFile.getFileInfo(sessionId, fileInfoId);
            }

            data.complete = cursor.getInt(DEFAULT_PROJECTION_COL_COMPLETE) == 1;

            data.date = cursor.getLong(DEFAULT_PROJECTION_COL_DATE);

            return data;
        }
        //endregion

        //region inner classes

        /**
         * Call Composer info object.
         */
        public static class Info implements Parcelable {

            /**
             * Filled by CallComposer.parseCursor, or rebuilt from a Parcel.
             */
            private long id;
            private boolean important;
            private String subject;
            private Location location;
            private CallFile.FileInfo picture;
            private boolean complete;
            private long date;

            public Info() {
            }

            /**
             * Reads in the same order as writeToParcel. The booleans are stored as one byte each,
             * where nonzero means true.
             */
            public Info(Parcel src) {
                id = src.readLong();
                important = src.readByte() != 0;
                subject = src.readString();
                location = src.readParcelable(Location.class.getClassLoader());
                picture = src.readParcelable(CallFile.FileInfo.class.getClassLoader());
                complete = src.readByte() != 0;
                date = src.readLong();
            }

            public long getId() { return id; }

            /**
             * Get the importance of the call.
             *
             * @return True if the call is important for the user
             */
            public boolean isImportant() { return important; }

            /**
             * Get set subject.
             *
             * @return the subject or null if not set
             */
            public String getSubject() { return subject; }

            /**
             * Get location.
             *
             * @return the location or null if not set
             */
            public Location getLocation() { return location; }

            /**
             * Get picture.
             *
             * @return Picture info or null if not set
             */
            public CallFile.FileInfo getPicture() { return picture; }

            /**
             * Indicates whether a picture is set
             */
            public boolean hasPicture() {
                // Needs the file info plus both its remote URL and its local file. A FileInfo that
                // lacks either one counts as no picture.
                return (picture != null && picture.getRemoteUrl() != null && picture.getLocalFile() != null);
            }

            /**
             * Check whether only importance is set.
             *
             * @return TRUE if only importance is set, otherwise FALSE
             */
            public boolean isOnlyImportanceSet() {
                // True only when importance is true and subject, location and picture are all
                // null.
                return important && (subject == null) && (location == null) && (picture == null);
            }

            /**
             * Check whether any param is set.
             *
             * @return TRUE if importance or any other parameter is set, otherwise FALSE
             */
            public boolean isAnyParamSet() {
                // Importance counts only when it is true. A row whose only stored field is
                // importance false returns false.
                return (important || subject != null || location != null || picture != null);
            }

            /**
             * Date of the last setting of a param.
             *
             * @return date
             */
            public long getDate() { return date; }

            /**
             * Check whether the pre-call process has been completed.
             *
             * @return TRUE if completed, otherwise FALSE
             */
            public boolean isComplete() {
                return complete;
            }

            //region Overrides --
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public String toString() {
                // The id is not printed.
                return "{" +
                        " importance=" + important +
                        ", subject='" + subject + '\'' +
                        ", location=" + location +
                        ", picture=" + picture +
                        ", complete=" + complete +
                        ", date=" + date +
                        " }";
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The order here must match the Parcel constructor.
                dest.writeLong(id);
                dest.writeByte((byte) (important ? 1 : 0));
                dest.writeString(subject);
                dest.writeParcelable(location, flags);
                dest.writeParcelable(picture, flags);
                dest.writeByte((byte) (complete ? 1 : 0));
                dest.writeLong(date);
            }

            public static final Creator<Info> CREATOR = new Creator<Info>() {
                @Override
                public Info createFromParcel(Parcel in) {
                    return new Info(in);
                }

                @Override
                public Info[] newArray(int size) {
                    return new Info[size];
                }
            };
            //endregion
        }
        //endregion
    }
    //endregion

    //region CallUnanswered
    public static class CallUnanswered implements BaseColumns {

        public static final String TABLE = "ec_call_unanswered";

        /**
         * Unanswered-info table URI. Rows are keyed by session id and linked from call rows
         * through UNANSWERED_DATA_ID.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/unanswered");

        /**
         * Session id.
         */
        public static final String SESSION_ID = "session_id";
        /**
         * Text note.
         */
        public static final String TEXT_NOTE = "text_note";
        /**
         * Audio message file id.
         */
        public static final String AUDIO_MESSAGE_FILE_ID = "audio_message_file_id";
        /**
         * The date of the entry.
         */
        public static final String DATE = "date";
        /**
         * Default sort order.
         */
        public static final String DEFAULT_SORT_ORDER = DATE + " DESC";
        /**
         * Default projection.
         */
        public static final String[] DEFAULT_PROJECTION = new String[]{
                _ID,
                SESSION_ID,
                TEXT_NOTE,
                AUDIO_MESSAGE_FILE_ID,
                DATE
        };

        /**
         * Positions in CallUnanswered.DEFAULT_PROJECTION, which parseCursor reads by position.
         */
        public static final int DEFAULT_PROJECTION_COL_ID = 0;
        public static final int DEFAULT_PROJECTION_COL_SESSION_ID = 1;
        public static final int DEFAULT_PROJECTION_COL_TEXT_NOTE = 2;
        public static final int DEFAULT_PROJECTION_COL_AUDIO_MESSAGE_FILE_ID = 3;
        public static final int DEFAULT_PROJECTION_COL_DATE = 4;

        //region static methods
        private static Uri addInfo(@NonNull Context context, @NonNull LogEntry callEntry, @NonNull String sessionId, String note, CallFile.FileInfo audioMessage) {

            // Upserts the newest row of the session, then links the call row to it. The lookups
            // and writes go through AndroidFactory's application context, while the link step uses
            // the passed context.
            ContentValues values = new ContentValues();

            values.put(SESSION_ID, sessionId);
            // The note is written even when null. For example, addAudioMessage after addTextNote
            // for the same session clears the stored note.
            values.put(TEXT_NOTE, note);

            // The audio id is written only when present, so a later text note keeps the earlier
            // audio reference.
            if (audioMessage != null) {
                values.put(AUDIO_MESSAGE_FILE_ID, audioMessage.getId());
            }

            long dateNow = System.currentTimeMillis();

            values.put(DATE, dateNow);

            // Query just to check for existing entries
            Cursor cursor = AndroidFactory.getApplicationContext().getContentResolver()
                    .query(CONTENT_URI,
                            new String[]{ _ID },
                            SESSION_ID + " = ?",
                            new String[]{ sessionId },
                            DEFAULT_SORT_ORDER);

            // 0 means no existing row. The newest row for the session is chosen when there are
            // several.
            long updateId = 0;
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        updateId = cursor.getLong(0);
                    }
                } finally {
                    cursor.close();
                }
            }

            // If the insert returns null, the URI stays null and no call link is written.
            Uri uri = null;
            try {
                if (updateId > 0) {
                    uri = ContentUris.withAppendedId(CONTENT_URI, updateId);
                    AndroidFactory.getApplicationContext().getContentResolver().update(uri, values, null, null);
                } else {
                    uri = AndroidFactory.getApplicationContext().getContentResolver().insert(CONTENT_URI, values);
                }
            } finally {
                // Update post-call data to be able to find
                // unanswered info for the particular call log entry
                if(uri != null) {
                    // Runs in finally, so the link is also attempted when the update throws after
                    // the URI was set. On the update path, parseId returns updateId. The count
                    // from addPostCallData is ignored.
                    Calls.addPostCallData(context, callEntry, ContentUris.parseId(uri));
                }
            }

            return uri;
        }

        public static Uri addTextNote(@NonNull LogEntry callEntry, @NonNull String sessionId, @NonNull String textNote) {
            // Text-only info. A null audio argument keeps any stored audio id, as described above.
            return addInfo(AndroidFactory.getApplicationContext(), callEntry, sessionId, textNote, null);
        }

        public static Uri addAudioMessage(@NonNull LogEntry callEntry, @NonNull String sessionId, @NonNull String remotePath, Long validity, @NonNull String localPath) {
            // The file row is created without delivery status. If it fails, addInfo records no
            // audio, and the note is still cleared.
            CallFile.FileInfo file = CallFile.addNewFile(AndroidFactory.getApplicationContext(), Uri.parse(remotePath), validity, new File(localPath), sessionId, null);

            return addInfo(AndroidFactory.getApplicationContext(), callEntry, sessionId, null, file);
        }

        /**
         * Get the latest call unanswered info for the given session id.
         *
         * @param sessionId the unique session id
         * @return the info or NULL if none exists
         */
        public static Info getInfo(@NonNull String sessionId) {
            // Newest row for the session first. Only that row is parsed.
            Cursor cursor = AndroidFactory.getApplicationContext().getContentResolver()
                    .query(CONTENT_URI,
                            DEFAULT_PROJECTION,
                            SESSION_ID + " = ? ",
                            new String[]{ sessionId },
                            DEFAULT_SORT_ORDER);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return parseCursor(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Get call unanswered info for with the give id.
         *
         * @param entryId the entry id
         * @return the info or NULL if none exists
         */
        public static Info getInfo(long entryId) {
            // Fetched by row id through the URI, with no session filter.
            Cursor cursor = AndroidFactory.getApplicationContext().getContentResolver()
                    .query(ContentUris.withAppendedId(CONTENT_URI, entryId),
                            DEFAULT_PROJECTION,
                            null,
                            null,
                            DEFAULT_SORT_ORDER);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return parseCursor(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Parse call unanswered info data from the given cursor.
         *
         * @param cursor the cursor to parse
         * @return the info object created by the parsed cursor data.
         */
        private static Info parseCursor(Cursor cursor) {
            // The row id is read as an int, unlike the long id in CallComposer.Info.
            Info data = new Info();
            data.id = cursor.getInt(DEFAULT_PROJECTION_COL_ID);
            data.note = cursor.getString(DEFAULT_PROJECTION_COL_TEXT_NOTE);

            // Only a positive id is looked up, in the files table, filtered by this row's session
            // id.
            long fileInfoId = cursor.getLong(DEFAULT_PROJECTION_COL_AUDIO_MESSAGE_FILE_ID);
            if (fileInfoId > 0) {
                String sessionId = cursor.getString(DEFAULT_PROJECTION_COL_SESSION_ID);
                // Get the file info for the given audio message file id
                data.audioMessage = CallFile.getFileInfo(sessionId, fileInfoId);
            }

            data.date = cursor.getLong(DEFAULT_PROJECTION_COL_DATE);

            return data;
        }
        //endregion

        //region inner classes

        /**
         * Call Unanswered info object.
         */
        public static class Info {

            /**
             * Int, matching the getInt read in parseCursor.
             */
            private int id;
            private String note;
            private CallFile.FileInfo audioMessage;
            private long date;

            public Info() {
            }

            public int getId() { return id; }

            /**
             * Get note.
             *
             * @return note
             */
            public String getNote() { return note; }

            /**
             * Get audio message.
             *
             * @return audio message or null if not set
             */
            public CallFile.FileInfo getAudioMessage() { return audioMessage; }

            /**
             * Date of the last setting of info data.
             *
             * @return date
             */
            public long getDate() { return date; }

            //region Overrides --
            @Override
            public String toString() {
                // The id is not printed.
                return "{" +
                        " text-note=" + note +
                        ", audio-message=" + audioMessage +
                        ", date=" + date +
                        " }";
            }
            //endregion
        }
        //endregion
    }
    //endregion

    //region CallSharedContents
    public static class CallSharedContents implements BaseColumns {

        public static final String TABLE = "ec_call_shared_contents";

        /**
         * Share-link table URI. Each row ties one call id to one shared item and its MIME type.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/shares");

        /** ID of the em. call in the call logs */
        public static final String CALL_ID = "call_id";
        /** Database content id of the shared content item, to know which kind
         * of object this is we use the "mime type" from the field below*/
        public static final String SHARE_ID = "share_id";
        /** Mime type of what is stored in the SHARE_ID field */
        public static final String SHARE_TYPE = "share_mime_type";

        /**
         * Highest row id first.
         */
        public static final String DEFAULT_SORT_ORDER = _ID + " DESC";
        public static final String[] DEFAULT_PROJECTION = new String[]{
                _ID,
                CALL_ID,
                SHARE_ID,
                SHARE_TYPE
        };

        /**
         * Positions in CallSharedContents.DEFAULT_PROJECTION.
         */
        public static final int DEFAULT_PROJECTION_COL_ID = 0;
        public static final int DEFAULT_PROJECTION_COL_CALL_ID = 1;
        public static final int DEFAULT_PROJECTION_COL_SHARED_ID = 2;
        public static final int DEFAULT_PROJECTION_COL_SHARED_TYPE = 3;

        //region static methods
        public static Uri addNewShare(Context context, LogEntry callEntry, long shareId, String shareMimeType) {
            // Links by the entry's row id, so the entry must come from this provider and not from
            // the native log.
            ContentValues values = new ContentValues();

            values.put(CALL_ID, callEntry.getId());
            values.put(SHARE_ID, shareId);
            values.put(SHARE_TYPE, shareMimeType);

            return context.getContentResolver().insert(CONTENT_URI, values);
        }

        /**
         * A null selection deletes every link, which is how clearLogs uses it.
         */
        public static int delete(Context context, String selection, String[] selectionArgs) {
            return context.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
        }

        /**
         * The call id is written into the selection as a number. A null sortOrder falls back to
         * highest id first.
         */
        public static Cursor query(Context context, String[] projection, long callId, String sortOrder) {
            return context.getContentResolver().query(
                    CONTENT_URI,
                    projection,
                    CALL_ID + " = " + callId,
                    null,
                    sortOrder == null ? DEFAULT_SORT_ORDER : sortOrder);
        }
        //endregion
    }
    //endregion

    //region Post call
    /**
     * Base class representing a call log entry from the content provider.
     */
    public static class LogEntry extends AbstractLogEntry {
        /**
         * Public static, so any caller can read or reassign it.
         */
        public static long INVALID_ID = -1;

        /**
         * Set by Calls.parseCursor from the call row's link columns.
         */
        protected Long setupInfoId;
        protected Long unansweredInfoId;
        protected boolean inCallShares;

        public Long getSetupInfoId() { return setupInfoId; }
        public Long getUnansweredInfoId() { return unansweredInfoId; }
        public boolean hasInCallShares() { return inCallShares; }

        /**
         * Compares the inherited direction with the Calls constants: 1 is incoming, 0 is outgoing.
         */
        @Override
        public boolean isIncoming() { return direction == Calls.DIRECTION_INCOMING; }

        @Override
        public boolean isOutgoing() { return direction == Calls.DIRECTION_OUTGOING; }

        @Override
        public boolean isUnanswered() {
            // True for missed, rejected or zero-duration calls, and for every call when the device
            // runs exactly API level 21 (LOLLIPOP). For example, an answered 30-second call is
            // unanswered on API 21 but not on API 23.
            return isMissed() || isRejected() || (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) || duration == 0;
        }

        //region Overrides --
        @Override
        public String toString() {
            // Display number is not printed.
            return "{" +
                    " id=" + id +
                    ", number='" + number + '\'' +
                    ", direction=" + direction +
                    ", duration=" + duration +
                    ", missed=" + missed +
                    ", rejected=" + rejected +
                    ", isNew=" + isNew +
                    ", date=" + date +
                    ", setup-info-id=" + setupInfoId +
                    ", unanswered-info-id=" + unansweredInfoId +
                    ", in-call-shares=" + inCallShares +
                    " }";
        }
        //endregion
    }
    //endregion
}
