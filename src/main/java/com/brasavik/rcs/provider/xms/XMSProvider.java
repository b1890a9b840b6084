/*
 * Exposes the platform SMS and MMS stores, a local SMS queue and a local cached-thread table
 * through one content provider, turning native rows into the shared event-log column layout. Each
 * operation first checks READ_SMS, then the static UriMatcher picks a mode. Message queries mine
 * the caller's selection with regexes for contact, date and body filters, build a WHERE clause for
 * each source, read the SMS queue, SMS and MMS tables, and merge the cursors by _date through
 * SortCursor. onCreate must run first because it sets the resolver and database helper every mode
 * uses. Inserts and updates reach only the cached-thread table; deletes span platform tables, the
 * queue and message metadata.
 */
package com.brasavik.rcs.provider.xms;

import android.Manifest.permission;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.RichProviderHelper;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.eventlogs.EventLogProvider;
import com.brasavik.rcs.provider.eventlogs.SortCursor;
import com.brasavik.rcs.utils.AppUtils;
import com.brasavik.rcs.utils.DatabaseUtils;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.provider.Telephony;

/**
 * Holds no message data between calls: each request is served from fresh queries through the
 * resolver and helper that onCreate sets.
 */
public class XMSProvider extends ContentProvider {
    private Logger logger = Logger.getLogger(getClass().getName());
    /**
     * Keeps MMS rows from the inbox, sent and outbox boxes (Telephony.Mms.MESSAGE_BOX_INBOX, _SENT
     * and _OUTBOX are 1, 2 and 4). It names mms_box, the alias from MMS_PROJECTION, not the raw
     * msg_box column.
     */
    private static final String MMS_BASE_SELECTION = "(mms_box=1 OR mms_box=2 OR mms_box=4)";
    /**
     * Replaces MMS_BASE_SELECTION when only unread messages are wanted, and is also used by
     * readNumberUnreadMessages. It names raw columns: msg_box=1 is the inbox, and both read and
     * seen must be 0.
     */
    private static final String UNREAD_MMS_SELECTION = "msg_box=1 AND read=0 AND seen=0";
    /**
     * SMS types inbox, sent, outbox and failed (Telephony.Sms.MESSAGE_TYPE_* values 1, 2, 4 and
     * 5), written against the sms_type alias from SMS_PROJECTION.
     */
    private static final String SMS_BASE_SELECTION = "(sms_type=1 OR sms_type=2 OR sms_type=4 OR sms_type=5)";
    /**
     * Same as SMS_BASE_SELECTION plus type 6, MESSAGE_TYPE_QUEUED, for reads of the local SMS
     * queue. readSMSQueuedCursor still drops every row whose type is neither queued nor outbox.
     */
    private static final String SMS_QUEUE_BASE_SELECTION = "(sms_type=1 OR sms_type=2 OR sms_type=4 OR sms_type=5 OR sms_type=6)";
    /**
     * Unread inbox SMS: type 1 is MESSAGE_TYPE_INBOX, and both read and seen must be 0, so a
     * message that has been seen but not opened is not counted.
     */
    private static final String UNREAD_SMS_SELECTION = "type=1 AND read=0 AND seen=0";
    /**
     * Public positional indexes for MMS rows. readMMSCursor itself finds its columns by name with
     * getColumnIndex.
     */
    public static final int MMS_PROJECTION_COLUMN_ID = 0;
    public static final int MMS_PROJECTION_COLUMN_BOX = 1;
    public static final int MMS_PROJECTION_COLUMN_DATE = 2;
    public static final int MMS_PROJECTION_COLUMN_STATUS = 3;
    public static final int MMS_PROJECTION_COLUMN_TYPE = 4;
    public static final int MMS_PROJECTION_COLUMN_EXPIRY_DATE = 5;
    public static final int MMS_PROJECTION_COLUMN_THREAD_ID = 6;
    public static final Uri MMS_PART_URI = Telephony.Mms.CONTENT_URI.buildUpon().appendPath("part").build();
    /**
     * Positions in MMS_PART_PROJECTION that parseMMSPartCursor reads with getString. They must
     * stay in step with that array's order: _id, ct, _data, text, mid.
     */
    public static final int MMS_PART_PROJECTION_COLUMN_ID = 0;
    public static final int MMS_PART_PROJECTION_COLUMN_CONTENT_TYPE = 1;
    public static final int MMS_PART_PROJECTION_COLUMN_DATA = 2;
    public static final int MMS_PART_PROJECTION_COLUMN_TEXT = 3;
    public static final int MMS_PART_PROJECTION_COLUMN_MSG_ID = 4;
    /**
     * Mode codes returned by uriMatcher. Only their distinctness matters, because they are only
     * compared in the switches of query, delete, insert and update.
     */
    private static final int MODE_ALL = 0;
    private static final int MODE_THREAD = 1;
    private static final int MODE_UNREADCOUNT_BY_PHONE = 3;
    private static final int MODE_CACHE_THREADS = 16;
    private static final int MODE_BY_PHONE = 2;
    private static final int MODE_MMS = 4;
    private static final int MODE_MMS_BY_PHONE = 8;
    private static final int MODE_MMS_ID = 5;
    private static final int MODE_MMS_PARTS = 6;
    private static final int MODE_MMS_PART = 7;
    private static final int MODE_MMS_THREAD = 9;
    private static final int MODE_SMS = 10;
    private static final int MODE_SMS_ID = 11;
    private static final int MODE_SMS_BY_PHONE = 12;
    private static final int MODE_SMS_THREAD = 13;
    private static final int MODE_SMS_QUEUED_ID = 14;
    private static final int MODE_THREAD_UNREADCOUNT = 15;
    /**
     * With NO_MATCH, any URI not registered in the static block matches -1. Every operation turns
     * that into an IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Captures everything after the first "contact =" up to the end of the selection, with DOTALL
     * letting it cross newlines. parseSelection then keeps only the first quoted literal. For
     * "contact='123' AND _date > 5" the group is "'123' AND _date > 5" and the result is 123.
     */
    private static final Pattern patternContactArgument = Pattern.compile("contact\\s*=\\s*(.*)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    /**
     * Captures the text inside the first parentheses after "contact in". The lazy group stops at
     * the first ")", so "contact IN ('a','b')" gives "'a','b'", which parseSelection splits into a
     * and b.
     */
    private static final Pattern patternContactInArgument = Pattern.compile("contact\\s+in\\s*\\((.*?)\\)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    /**
     * Captures the quoted value of an _data equality, up to the first quote character.
     * readXMSDataSelection moves it onto the sms_data alias.
     */
    private static final Pattern patternDataArgument = Pattern.compile("_data\\s*=\\s*'([^']+)'",
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    private static final Pattern patternDataLikeArgument = Pattern.compile("_data\\s*like\\s*'([^']+)'",
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    /**
     * Matches a _date comparison with a number, which readXMSDateSelection returns word for word.
     * For "_date > 100", the first [^"'] takes the space, [<>=] takes ">", [=]* takes nothing, the
     * second [^"'] takes the next space and \d+ takes 100, so all of "_date > 100" is kept.
     */
    private static final Pattern patternDateArgument = Pattern.compile("_date\\s*[^\"']\\s*[<>=][=]*\\s*[^\"']\\s*\\d+",
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    /**
     * Detects a descending date order anywhere in a sort string. The trailing (\s|$) requires
     * "desc" to end there, so "_date descending" does not count and leads to ascending order.
     */
    private static final Pattern patternOrderByDateDesc = Pattern.compile("_date\\s+desc(\\s|$)",
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    /**
     * Part filters read by readMMSPartSelection: part_data equality, part_data like, and
     * part_mimetype equality. Each captures the quoted value without its quotes.
     */
    private static final Pattern patternMMSPartDataArgument = Pattern.compile("part_data\\s*=\\s*'([^']+)'",
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    private static final Pattern patternMMSPartDataLikeArgument = Pattern.compile("part_data\\s*like\\s*'([^']+)'",
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    private static final Pattern patternMMSPartMimeTypeArgument = Pattern.compile("part_mimetype\\s*=\\s*'([^']+)'",
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    /**
     * Aliases SMS columns to the shared names (_date, contact, sms_data and so on) that the SMS
     * selections, the two SMS readers and SortCursor's _date key rely on. The same array serves
     * both the platform SMS table and the local queue.
     */
    private static final String[] SMS_PROJECTION = {"_id", "type AS sms_type",
            "status AS sms_status",
            "read AS sms_read",
            "date AS _date",
            "address AS contact",
            "body AS sms_data"
                                                                         };
    /**
     * The platform stores MMS date and exp in seconds and SMS dates in milliseconds, so both are
     * multiplied by 1000. This lets SortCursor merge sources on _date and lets readMMSCursor
     * compare expiry with System.currentTimeMillis. For example, 1700 s becomes 1,700,000 ms.
     */
    private static final String[] MMS_PROJECTION = {"_id", "msg_box AS mms_box",
            "date*1000 AS _date",
            "st AS mms_status",
            "read AS mms_read",
            "m_type AS mms_type",
            "exp*1000 AS mms_expiry_date",
            "thread_id AS mms_thread_id"};
    /**
     * Order must match the MMS_PART_PROJECTION_COLUMN_* indexes, because parseMMSPartCursor reads
     * by position.
     */
    private static final String[] MMS_PART_PROJECTION = {"_id", "ct",
            "_data",
            "text",
            "mid"
                                                    };
    private static final String[] MMS_ADDR_PROJECTION = {"address", "type"};
    /**
     * A single count(*) column, which readNumberUnreadMessages reads at index 0 of the first row.
     */
    private static final String[] COUNT_PROJECTION = {"count(*)",};
    private static final String[] ID_PROJECTION = {"_id"};

    static {
        // A null path registers the bare authority URI as MODE_ALL. In the patterns "#" accepts
        // only digits and "*" any single segment, so "mms/12" reaches MODE_MMS_ID while
        // "mms/byphone/x" and "mms/part/12" go to their own longer patterns.
        uriMatcher.addURI(XMSData.AUTHORITY, null, MODE_ALL);
        uriMatcher.addURI(XMSData.AUTHORITY, "#", MODE_THREAD);
        uriMatcher.addURI(XMSData.AUTHORITY, "#/unreadcount", MODE_THREAD_UNREADCOUNT);
        uriMatcher.addURI(XMSData.AUTHORITY, "byphone/*", MODE_BY_PHONE);
        uriMatcher.addURI(XMSData.AUTHORITY, "byphone/*/unreadcount", MODE_UNREADCOUNT_BY_PHONE);
        uriMatcher.addURI(XMSData.AUTHORITY, "mms", MODE_MMS);
        uriMatcher.addURI(XMSData.AUTHORITY, "mms/#", MODE_MMS_ID);
        uriMatcher.addURI(XMSData.AUTHORITY, "mms/#/parts", MODE_MMS_PARTS);
        uriMatcher.addURI(XMSData.AUTHORITY, "mms/byphone/*", MODE_MMS_BY_PHONE);
        uriMatcher.addURI(XMSData.AUTHORITY, "mms/thread/#", MODE_MMS_THREAD);
        uriMatcher.addURI(XMSData.AUTHORITY, "mms/part/#", MODE_MMS_PART);
        uriMatcher.addURI(XMSData.AUTHORITY, "sms", MODE_SMS);
        uriMatcher.addURI(XMSData.AUTHORITY, "sms/#", MODE_SMS_ID);
        uriMatcher.addURI(XMSData.AUTHORITY, "sms/byphone/*", MODE_SMS_BY_PHONE);
        uriMatcher.addURI(XMSData.AUTHORITY, "sms/thread/#", MODE_SMS_THREAD);
        // Ids under sms/queued are the local queue's own ids, not the native SMS ids served under
        // sms/#.
        uriMatcher.addURI(XMSData.AUTHORITY, "sms/queued/#", MODE_SMS_QUEUED_ID);
        // The only path backed by this provider's own SQLite table, mmssms_threads, and the only
        // one that insert and update accept.
        uriMatcher.addURI(XMSData.AUTHORITY, "cache/threads", MODE_CACHE_THREADS);
    }

    /**
     * Set in onCreate. Every platform query and delete, and every change notification, goes
     * through it.
     */
    private ContentResolver mCr = null;
    /**
     * Shared RichProviderHelper instance set in onCreate, used only for the mmssms_threads table
     * of cache/threads.
     */
    private SQLiteOpenHelper mOpenHelper;
    /**
     * Starts from either the unread filter or the box filter, never both, so unreadOnly narrows
     * results to inbox rows. MMS_PROJECTION has no body column, so no data filter is taken. Any
     * date clause is added through DatabaseUtils.appendSelectionClause, and the builder becomes
     * readMMSCursor's extra selection.
     */
    private StringBuilder buildMmsExtraSelection(boolean unreadOnly, String dateSelection) {
        StringBuilder sb = new StringBuilder(unreadOnly ? UNREAD_MMS_SELECTION : MMS_BASE_SELECTION);
        if (!StringUtils.isEmpty(dateSelection)) {
            DatabaseUtils.appendSelectionClause(sb, dateSelection);
        }
        return sb;
    }

    /**
     * Like buildMmsExtraSelection, but also adds the body clause from readXMSDataSelection. For
     * example, unreadOnly false, date "_date > 100" and data null give the SMS type filter
     * followed by the date clause.
     */
    private StringBuilder buildSmsExtraSelection(boolean unreadOnly, String dateSelection, String dataSelection) {
        StringBuilder sb = new StringBuilder(unreadOnly ? UNREAD_SMS_SELECTION : SMS_BASE_SELECTION);
        if (!StringUtils.isEmpty(dateSelection)) {
            DatabaseUtils.appendSelectionClause(sb, dateSelection);
        }
        if (!StringUtils.isEmpty(dataSelection)) {
            DatabaseUtils.appendSelectionClause(sb, dataSelection);
        }
        return sb;
    }

    /**
     * Differs from buildSmsExtraSelection only in its base filter, which includes the queued type.
     * With unreadOnly set, the inbox-only unread filter replaces it.
     */
    private StringBuilder buildSmsQueuedExtraSelection(boolean unreadOnly, String dateSelection,
            String dataSelection) {
        StringBuilder sb = new StringBuilder(unreadOnly ? UNREAD_SMS_SELECTION
                : SMS_QUEUE_BASE_SELECTION);
        if (!StringUtils.isEmpty(dateSelection)) {
            DatabaseUtils.appendSelectionClause(sb, dateSelection);
        }
        if (!StringUtils.isEmpty(dataSelection)) {
            DatabaseUtils.appendSelectionClause(sb, dataSelection);
        }
        return sb;
    }

    /**
     * Reduces any caller sort to a _date direction for native queries. An empty sort, or one
     * containing "_date desc", gives descending order; anything else, even "contact asc", gives
     * "_date asc". joinCursorsSortedByDate applies the same test, so queries and merge agree.
     */
    private static String buildXMSSortOrder(String sortOrder) {
        // An empty sort order means the default "_date desc"
        if (TextUtils.isEmpty(sortOrder) || patternOrderByDateDesc.matcher(sortOrder).find()) {
            return "_date desc";
        }
        return "_date asc";
    }

    /**
     * Merges cursors from each source on their _date column. invert is false for an empty sort or
     * one containing "_date desc", and true otherwise, mirroring buildXMSSortOrder. Returns null
     * for a null or empty array.
     */
    public static SortCursor joinCursorsSortedByDate(Cursor[] cursors, String sortOrder) {
        if (cursors == null || cursors.length == 0) {
            return null;
        }
        // An empty sort order means the default "_date desc"
        boolean invert = !TextUtils.isEmpty(sortOrder) && !(patternOrderByDateDesc.matcher(sortOrder).find());
        return new SortCursor(cursors, "_date", 1, invert);
    }

    /**
     * Turns raw part rows into XMSData.Mms.Part.PROJECTION rows of id, content, content type and
     * message id. A plain-text part puts its text column in the content slot. Any other part needs
     * a non-empty _data path and an image, video, audio or vCard type, or it is dropped. The
     * caller owns and closes the input cursor, which is read from its current position onward.
     */
    private MatrixCursor parseMMSPartCursor(Cursor cursor) {
        MatrixCursor mmsPartCursor = new MatrixCursor(XMSData.Mms.Part.PROJECTION);
        String id;
        String contentType, data, text, msgId;
        while (cursor.moveToNext()) {
            id = cursor.getString(MMS_PART_PROJECTION_COLUMN_ID);
            contentType = cursor.getString(MMS_PART_PROJECTION_COLUMN_CONTENT_TYPE);
            data = cursor.getString(MMS_PART_PROJECTION_COLUMN_DATA);
            text = cursor.getString(MMS_PART_PROJECTION_COLUMN_TEXT);
            msgId = cursor.getString(MMS_PART_PROJECTION_COLUMN_MSG_ID);
            if (MimeManager.isTextPlainType(contentType)) {
                mmsPartCursor.addRow(new Object[]{id, text, contentType, msgId});
            } else if (!TextUtils.isEmpty(data)) { // File
                if (MimeManager.isImageType(contentType) || MimeManager.isVideoType(contentType)
                        || MimeManager.isAudioType(contentType) || MimeManager.isVCardType(contentType)) {
                    // Rewrites the older vCard type to one spelling for consumers. The comparison
                    // ignores case.
                    if ("text/x-vCard".equalsIgnoreCase(contentType)) {
                        contentType = "text/vcard";
                    }
                    mmsPartCursor.addRow(new Object[]{id, data, contentType, msgId});
                }
            }
        }
        return mmsPartCursor;
    }

    /**
     * Maps an MMS box, m_type, status and read flag to an EventLogData status. Boxes other than
     * inbox, sent and outbox give -1, and readMMSCursor skips those rows.
     */
    private int parseMmsStatus(int box, int type, int status, int read) {
        switch (box) {
            case Telephony.Mms.MESSAGE_BOX_INBOX:
                // Notification indication
                if (type == 130) {
                    // Clearing the bit worth 4 folds pairs of status codes together before the
                    // switch. 133 & ~4 is 129 and 140 & ~4 is 136, both in progress, while 132 &
                    // ~4 is 128 and falls to not downloaded.
                    switch (status & ~4) {
                        case 129:
                        case 136:
                            return EventLogData.STATUS_IN_PROGRESS;
                        default:
                            return EventLogData.STATUS_RECEIVED_BUT_NOT_DOWNLOADED;
                    }
                }
                // Inbox messages that are not notifications depend only on the read flag: exactly
                // 1 gives displayed, and any other value gives received.
                return (read == 1) ? EventLogData.STATUS_DISPLAYED : EventLogData.STATUS_RECEIVED;
            case Telephony.Mms.MESSAGE_BOX_SENT:
            case Telephony.Mms.MESSAGE_BOX_OUTBOX:
                // Sent and outbox both report sent, whatever their status or read flag.
                return EventLogData.STATUS_SENT;
            default:
                return -1;
        }
    }

    /**
     * Gives direction only: inbox is incoming, sent and outbox are outgoing, and any other box is
     * -1, which makes readMMSCursor drop the row.
     */
    private int parseMmsType(int box) {
        switch (box) {
            case Telephony.Mms.MESSAGE_BOX_INBOX:
                return EventLogData.TYPE_INCOMING_MMS;
            case Telephony.Mms.MESSAGE_BOX_SENT:
            case Telephony.Mms.MESSAGE_BOX_OUTBOX:
                return EventLogData.TYPE_OUTGOING_MMS;
            default:
                return -1;
        }
    }

    /**
     * Collects the contents of single-quoted literals in order and ignores text outside quotes; a
     * doubled quote inside a literal counts as one quote. Tracing "'O''B','c'": O is kept, the
     * pair adds one quote, B is kept, and the lone quote closes the literal and adds O'B; then c
     * is added. An unclosed literal is dropped, input with no quotes gives an empty list, and
     * returnOnFirst stops after the first literal.
     */
    @NonNull
    private static List<String> parseSelection(String selection, boolean returnOnFirst) {
        int len = selection.length();
        StringBuilder sb = new StringBuilder(len);
        List<String> result = new ArrayList<String>();
        boolean openQuotePending = false;
        for (int i = 0; i < len; ++i) {
            char ch = selection.charAt(i);
            if (openQuotePending) {
                int nextIndex = i + 1;
                // When i is the second-to-last index, the lookahead is taken as a space. A quote
                // there therefore closes the literal even if another quote follows.
                char next = nextIndex < len - 1 ? selection.charAt(nextIndex) : ' ';
                if (ch == '\'' && next != '\'') {
                    openQuotePending = false;
                    result.add(sb.toString());
                    if (returnOnFirst) {
                        return result;
                    } else {
                        sb.setLength(0);
                    }
                } else {
                    sb.append(ch);
                    if (ch == '\'') {
                        // Skips the second quote of an escaped pair; the loop's ++i then moves
                        // past it.
                        i = nextIndex;
                    }
                }
            } else if (ch == '\'') {
                openQuotePending = true;
            }
        }
        return result;
    }

    /**
     * Maps an SMS type, delivery status and read flag to an EventLogData status, with -1 for
     * unlisted types. For sent and outbox, the platform constants set the order of checks:
     * STATUS_NONE (-1) is sent, 64 and up (STATUS_FAILED) is failed, 32 and up (STATUS_PENDING) is
     * still sent, and the rest, such as STATUS_COMPLETE 0, is delivered.
     */
    private int parseSmsStatus(int type, int status, int read) {
        switch (type) {
            case Telephony.Sms.MESSAGE_TYPE_INBOX:
                return (read == 1) ? EventLogData.STATUS_DISPLAYED : EventLogData.STATUS_RECEIVED;
            case Telephony.Sms.MESSAGE_TYPE_SENT:
            case Telephony.Sms.MESSAGE_TYPE_OUTBOX:
                if (status == Telephony.Sms.STATUS_NONE) {
                    return EventLogData.STATUS_SENT;
                } else if (status >= Telephony.Sms.STATUS_FAILED) {
                    return EventLogData.STATUS_FAILED;
                } else if (status >= Telephony.Sms.STATUS_PENDING) {
                    return EventLogData.STATUS_SENT;
                } else {
                    return EventLogData.STATUS_DELIVERED;
                }
            // A failed-type row is failed whatever its status column holds.
            case Telephony.Sms.MESSAGE_TYPE_FAILED:
                return EventLogData.STATUS_FAILED;
            default:
                return -1;
        }
    }

    /**
     * Failed messages count as outgoing, so together with parseSmsStatus every type in
     * SMS_BASE_SELECTION maps to a valid row.
     */
    private int parseSmsType(int type) {
        switch (type) {
            case Telephony.Sms.MESSAGE_TYPE_INBOX:
                return EventLogData.TYPE_INCOMING_SMS;
            case Telephony.Sms.MESSAGE_TYPE_SENT:
            case Telephony.Sms.MESSAGE_TYPE_OUTBOX:
            case Telephony.Sms.MESSAGE_TYPE_FAILED:
                return EventLogData.TYPE_OUTGOING_SMS;
            default:
                return -1;
        }
    }

    /**
     * Reads native MMS rows into EventLogProvider.unionXMSColumns rows. Contacts are first turned
     * into thread ids; if contacts are given but none has a thread, it returns null and runs no
     * unfiltered query. The WHERE clause is built from the thread filter, then sb, then mmsId. The
     * id clause is appended with no joining word, and query passes mmsId only with null contacts
     * and sb.
     */
    private MatrixCursor readMMSCursor(String[] contacts, Long mmsId, StringBuilder sb, String sortOrder) {
        // Get thread ids by numbers
        List<Long> threadIds = new ArrayList<Long>();
        if (contacts != null && contacts.length > 0) {
            Long threadId;
            for (String contact : contacts) {
                threadId = MmsSmsThreads.Helper.getThread(mCr, contact);
                if (threadId != null) {
                    threadIds.add(threadId);
                }
            }
            if (threadIds.isEmpty()) { // Don't query MMS OEM table if no valid thread
                return null;
            }
        }
        MatrixCursor result = new MatrixCursor(EventLogProvider.unionXMSColumns);
        // Db query
        StringBuilder selection = new StringBuilder();
        // One thread gives thread_id=N and several give an IN clause from
        // DatabaseUtils.compileInClause. No contacts leaves the selection empty, so all threads
        // are read.
        if (threadIds.size() == 1) {
            selection.append("thread_id=");
            selection.append(threadIds.get(0));
        } else if (threadIds.size() > 1) {
            selection.append(DatabaseUtils.compileInClause("thread_id", threadIds));
        }
        if (sb != null) {
            // appendSelectionClause returns the builder to keep using, so its result replaces
            // selection.
            selection = DatabaseUtils.appendSelectionClause(selection, sb);
        }
        if (mmsId != null && mmsId > 0L) {
            selection.append("_id=");
            selection.append(mmsId);
        }
        final String sort = buildXMSSortOrder(sortOrder); // "_date desc" by default

        Cursor cursor = mCr.query(Telephony.Mms.CONTENT_URI,
                MMS_PROJECTION,
                selection.toString(),
                null,
                sort);
        if (cursor != null) {
            // Columns are found by their alias names, so this loop does not depend on the order of
            // MMS_PROJECTION.
            int iIdCol = cursor.getColumnIndex("_id");
            int iDateCol = cursor.getColumnIndex("_date");
            int iBoxCol = cursor.getColumnIndex("mms_box");
            int iTypeCol = cursor.getColumnIndex("mms_type");
            int iStatusCol = cursor.getColumnIndex("mms_status");
            int iReadCol = cursor.getColumnIndex("mms_read");
            int iExpireCol = cursor.getColumnIndex("mms_expiry_date");
            int iContactCol = cursor.getColumnIndex("mms_thread_id");
            long id;
            String contact, date;
            int box, type, status, read, contactId;
            long expiry;
            int xmsType, xmsStatus;
            while (cursor.moveToNext()) {
                id = cursor.getLong(iIdCol);
                // The thread id is read as an int and later resolved back to an address, because
                // MMS_PROJECTION carries no address column.
                contactId = cursor.getInt(iContactCol);
                date = cursor.getString(iDateCol);
                box = cursor.getInt(iBoxCol);
                type = cursor.getInt(iTypeCol);
                status = cursor.getInt(iStatusCol);
                read = cursor.getInt(iReadCol);
                expiry = cursor.getLong(iExpireCol);
                xmsType = parseMmsType(box);
                xmsStatus = parseMmsStatus(box, type, status, read);
                if (xmsType != -1 && xmsStatus != -1) {
                    // Pending message past its expiry date
                    if ((xmsStatus == EventLogData.STATUS_RECEIVED_BUT_NOT_DOWNLOADED) && expiry < System.currentTimeMillis()) {
                        // Expiry is in milliseconds after the *1000 in MMS_PROJECTION. A
                        // notification that is not downloaded and whose expiry has passed is
                        // reported failed; for example, an expiry of 5,000 ms is in the past at
                        // any later current time.
                        xmsStatus = EventLogData.STATUS_FAILED;
                    }
                    // Get contact from thread id
                    contact = MmsSmsThreads.Helper.getThread(mCr, contactId);
                    // Rows whose thread resolves to no address are skipped rather than returned
                    // with an empty contact.
                    if (TextUtils.isEmpty(contact)) {
                        if (logger.isActivated()) {
                            logger.debug("Couldn't return MMS. Invalid contact for message (" + id
                                    + ").");
                        }
                        continue;
                    }
                    // The encoded data column carries only the message id, type, status and
                    // expiry. parts is left empty, so part content is fetched through the
                    // mms/#/parts mode.
                    ArrayList<MmsContent> parts = new ArrayList<MmsContent>();
                    String xmsData = MmsEncoder.encode(new Mms(id, type, status, parts, expiry));
                    if (logger.isActivated()) {
                        logger.debug("Get MMS cursor: " + xmsData);
                    }
                    // Values must follow the column order of EventLogProvider.unionXMSColumns. The
                    // id fills two slots, the date two and the contact several, and the mime type
                    // is "mms/text".
                    result.addRow(new Object[]{
                            String.valueOf(id),
                            String.valueOf(xmsType),
                            String.valueOf(id),
                            date,
                            contact,
                            String.valueOf(xmsStatus),
                            xmsData,
                            null,
                            contact,
                            "mms/text",
                            contact,
                            null,
                            null,
                            contact,
                            contact,
                            null,
                            date,
                            null,
                            null,
                            null,
                            null
                    });
                } else {
                    if (logger.isActivated()) {
                        logger.debug("Couldn't return MMS. Invalid message type/status (" + box + ","
                                + type + "," + status + ").");
                    }
                }
            }
            // Only the native cursor is closed; the MatrixCursor goes to the caller.
            cursor.close();
        }
        return result;
    }

    /**
     * Reads one part by its part id through MMS_PART_URI. Returns null only when the resolver
     * gives no cursor; otherwise it returns a MatrixCursor that may be empty.
     */
    private MatrixCursor readMMSPartCursor(long partId) {
        MatrixCursor result = null;
        Cursor cursor = mCr
                .query(ContentUris.withAppendedId(MMS_PART_URI, partId), MMS_PART_PROJECTION, null, null,
                        null);
        if (cursor != null) {
            result = parseMMSPartCursor(cursor);
            cursor.close();
        }
        return result;
    }

    /**
     * Rewrites the caller's part filters into native part columns. A part_data equality or like
     * tests both _data and text, because parseMMSPartCursor takes text parts from text and file
     * parts from _data. A part_mimetype equality adds a ct test joined with AND. So "part_data
     * like '%a%' and part_mimetype='image/png'" becomes "(_data like '%a%' OR text like '%a%') AND
     * ct = 'image/png'". Anything else is ignored; if nothing matched it returns null.
     */
    private String readMMSPartSelection(String selection) {
        if (TextUtils.isEmpty(selection)) {
            return null;
        }
        Matcher matcher = patternMMSPartDataArgument.matcher(selection);
        String sql = "";
        if (matcher.find()) {
            // Match the value against both the data and the text columns
            sql += "(" + "_data" + " = '" + matcher.group(1) + "'" + " OR "
                    + "text" + " = '" + matcher.group(1) + "')";
        } else {
            // The like form is tried only when no equality form was found.
            matcher = patternMMSPartDataLikeArgument.matcher(selection);
            if (matcher.find()) {
                // Match the value against both the data and the text columns
                sql += "(" + "_data" + " like '" + matcher.group(1) + "'" + " OR "
                        + "text" + " like '" + matcher.group(1) + "')";
            }
        }
        matcher = patternMMSPartMimeTypeArgument.matcher(selection);
        if (matcher.find()) {
            String clause = "ct" + " = '" + matcher.group(1) + "'";
            sql += (sql.length() > 0 ? " AND " : "") + clause;
        }
        return (sql.length() > 0 ? sql : null);
    }

    private MatrixCursor readMMSPartsCursor(long mmsId, String partSelection) {
        MatrixCursor result = null;
        Uri partUri = Telephony.Mms.CONTENT_URI.buildUpon()
                .appendEncodedPath(mmsId + "/part").build();
        Cursor cursor = mCr.query(partUri, MMS_PART_PROJECTION, partSelection, null, null);
        if (cursor != null) {
            result = parseMMSPartCursor(cursor);
            cursor.close();
        }
        return result;
    }

    /**
     * Returns one row holding the thread id and the total of unread inbox SMS and MMS in that
     * thread, or null for a null thread id. A missing cursor from either query adds 0, so 2 unread
     * SMS plus a failed MMS query give a count of 2.
     */
    private MatrixCursor readNumberUnreadMessages(Long threadId) {
        if (threadId == null) {
            return null;
        }
        int count = 0;
        Cursor cursor;
        // Get the count of unread SMS for the given thread.
        String selection = UNREAD_SMS_SELECTION + " AND thread_id=" + String.valueOf(threadId);
        cursor = mCr.query(Telephony.Sms.Inbox.CONTENT_URI,
                COUNT_PROJECTION, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count += cursor.getInt(0);
            }
            cursor.close();
        }
        // Get the count of unread MMS for the given thread.
        selection = UNREAD_MMS_SELECTION + " AND thread_id=" + String.valueOf(threadId);
        cursor = mCr.query(Telephony.Mms.Inbox.CONTENT_URI, COUNT_PROJECTION, selection,
                null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count += cursor.getInt(0);
            }
            cursor.close();
        }
        MatrixCursor result = new MatrixCursor(XMSData.Thread.UNREAD_COUNT_PROJECTION);
        result.addRow(new Object[]{
                // ThreadId
                threadId,
                // UnreadCount
                count
        });
        return result;
    }

    /**
     * Resolves threads and builds the WHERE clause as readMMSCursor does, but against the native
     * SMS table; the id clause again has no joining word, so it is used alone. Rows with no valid
     * contact, an empty body, or a type or status that does not map are dropped.
     */
    private MatrixCursor readSMSCursor(String[] contacts, Long smsId, StringBuilder sb, String sortOrder) {
        // Get thread ids by numbers
        List<Long> threadIds = new ArrayList<Long>();
        if (contacts != null && contacts.length > 0) {
            Long threadId;
            for (String contact : contacts) {
                threadId = MmsSmsThreads.Helper.getThread(mCr, contact);
                if (threadId != null) {
                    threadIds.add(threadId);
                }
            }
            if (threadIds.isEmpty()) { // Don't query SMS OEM table if no valid thread
                return null;
            }
        }
        MatrixCursor result = new MatrixCursor(EventLogProvider.unionXMSColumns);
        // Db query
        StringBuilder selection = new StringBuilder();
        if (threadIds.size() == 1) {
            selection.append("thread_id=");
            selection.append(threadIds.get(0));
        } else if (threadIds.size() > 1) {
            selection.append(DatabaseUtils.compileInClause("thread_id", threadIds));
        }
        if (sb != null) {
            selection = DatabaseUtils.appendSelectionClause(selection, sb);
        }
        if (smsId != null && smsId > 0L) {
            selection.append("_id=");
            selection.append(smsId);
        }
        final String sort = buildXMSSortOrder(sortOrder); // "_date desc" by default
        Cursor cursor = mCr.query(Telephony.Sms.CONTENT_URI,
                SMS_PROJECTION,
                selection.toString(),
                null,
                sort);
        if (cursor != null) {
            int iIdCol = cursor.getColumnIndex("_id");
            int iContactCol = cursor.getColumnIndex("contact");
            int iDataCol = cursor.getColumnIndex("sms_data");
            int iDateCol = cursor.getColumnIndex("_date");
            int iTypeCol = cursor.getColumnIndex("sms_type");
            int iStatusCol = cursor.getColumnIndex("sms_status");
            int iReadCol = cursor.getColumnIndex("sms_read");
            String id, contact, date, data;
            int type, status, read;
            int xmsType, xmsStatus;
            while (cursor.moveToNext()) {
                id = cursor.getString(iIdCol);
                contact = cursor.getString(iContactCol);
                date = cursor.getString(iDateCol);
                data = cursor.getString(iDataCol);
                type = cursor.getInt(iTypeCol);
                status = cursor.getInt(iStatusCol);
                read = cursor.getInt(iReadCol);
                // The raw address is replaced by MmsSmsThreads.Helper.getValidContact's result,
                // which is what the contact columns of the output carry.
                contact = MmsSmsThreads.Helper.getValidContact(contact);
                if (TextUtils.isEmpty(contact)) {
                    if (logger.isActivated()) {
                        logger.debug("Couldn't return SMS. Invalid contact for message (" + id + ").");
                    }
                    continue;
                }
                // Empty bodies are skipped, so every returned SMS row has content in its data
                // column.
                if (TextUtils.isEmpty(data)) {
                    if (logger.isActivated()) {
                        logger.debug("Couldn't return SMS. Empty message (" + id + ").");
                    }
                    continue;
                }
                xmsType = parseSmsType(type);
                xmsStatus = parseSmsStatus(type, status, read);
                if (xmsType != -1 && xmsStatus != -1) {
                    // Same column layout as readMMSCursor rows, with the body as data and
                    // "sms/text" as mime type.
                    result.addRow(new Object[]{
                            id,
                            String.valueOf(xmsType),
                            id,
                            date,
                            contact,
                            String.valueOf(xmsStatus),
                            data,
                            null,
                            contact,
                            "sms/text",
                            contact,
                            null,
                            null,
                            contact,
                            contact,
                            null,
                            date,
                            null,
                            null,
                            null,
                            null,
                    });
                } else {
                    if (logger.isActivated()) {
                        logger.debug("Couldn't return SMS. Invalid message type/status (" + type + ","
                                + status + ").");
                    }
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Reads the local SMS queue instead of the native table, and filters by address instead of by
     * thread id. One contact goes on the queue URI as an address query parameter; several become
     * an address IN clause in the selection; none means no address filter. The queued id is
     * appended last with no joining word, so it is used only with null contacts and sb.
     */
    private MatrixCursor readSMSQueuedCursor(String[] contacts, Long smsQueuedId, StringBuilder sb, String sortOrder) {
        MatrixCursor result = new MatrixCursor(EventLogProvider.unionXMSColumns);
        // Db query
        StringBuilder selection = new StringBuilder();
        if (sb != null) {
            selection = DatabaseUtils.appendSelectionClause(selection, sb);
        }
        final String sort = buildXMSSortOrder(sortOrder); // "_date desc" by default
        Uri uri = XMSQueue.Sms.CONTENT_URI;
        if (contacts != null && contacts.length == 1) {
            uri = XMSQueue.Sms.CONTENT_URI.buildUpon().appendQueryParameter("address", contacts[0]).build();
        } else if (contacts != null && contacts.length > 1) {
            selection = DatabaseUtils.appendSelectionClause(selection, DatabaseUtils.compileInClause("address", contacts));
        }
        if (smsQueuedId != null && smsQueuedId > 0L) {
            selection.append("_id=");
            selection.append(smsQueuedId);
        }
        Cursor cursor = mCr.query(uri,
                SMS_PROJECTION,
                selection.toString(),
                null,
                sort);
        if (cursor != null) {
            int iIdCol = cursor.getColumnIndex("_id");
            int iContactCol = cursor.getColumnIndex("contact");
            int iDataCol = cursor.getColumnIndex("sms_data");
            int iDateCol = cursor.getColumnIndex("_date");
            int iTypeCol = cursor.getColumnIndex("sms_type");
            int iStatusCol = cursor.getColumnIndex("sms_status");
            String id, contact, data, date;
            int type, status;
            while (cursor.moveToNext()) {
                id = cursor.getString(iIdCol);
                contact = cursor.getString(iContactCol);
                date = cursor.getString(iDateCol);
                data = cursor.getString(iDataCol);
                type = cursor.getInt(iTypeCol);
                status = cursor.getInt(iStatusCol);
                contact = MmsSmsThreads.Helper.getValidContact(contact);
                if (TextUtils.isEmpty(contact)) {
                    if (logger.isActivated()) {
                        logger.debug("Couldn't return SMS queued. Invalid contact for message (" + id
                                + ").");
                    }
                    continue;
                }
                if (TextUtils.isEmpty(data)) {
                    if (logger.isActivated()) {
                        logger.debug("Couldn't return SMS queued. Empty message (" + id + ").");
                    }
                    continue;
                }
                // The base selection also admits inbox, sent and failed types, but only queued and
                // outbox rows are returned here.
                if (type != Telephony.Sms.MESSAGE_TYPE_QUEUED && type != Telephony.Sms.MESSAGE_TYPE_OUTBOX) {
                    if (logger.isActivated()) {
                        logger.debug("Couldn't return SMS queued. Message type (" + type
                                + ") cannot be shown.");
                    }
                    continue;
                }
                int xmsStatus;
                // Unlike parseSmsStatus, no status and pending give sent for outbox rows but
                // queued for queued rows. 64 and up is failed, and 0 to 31 is delivered, whatever
                // the type.
                if (status == Telephony.Sms.STATUS_NONE) {
                    xmsStatus = (type == Telephony.Sms.MESSAGE_TYPE_OUTBOX) ? EventLogData.STATUS_SENT : EventLogData.STATUS_QUEUED;
                } else if (status >= Telephony.Sms.STATUS_FAILED) {
                    xmsStatus = EventLogData.STATUS_FAILED;
                } else if (status >= Telephony.Sms.STATUS_PENDING) {
                    xmsStatus = (type == Telephony.Sms.MESSAGE_TYPE_OUTBOX) ? EventLogData.STATUS_SENT : EventLogData.STATUS_QUEUED;
                } else {
                    xmsStatus = EventLogData.STATUS_DELIVERED;
                }
                // The type is the fixed literal "104" rather than a value from parseSmsType; the
                // rest follows the readSMSCursor layout.
                result.addRow(new Object[]{
                        id,
                        "104",
                        id,
                        date,
                        contact,
                        String.valueOf(xmsStatus),
                        data,
                        null,
                        contact,
                        "sms/text",
                        contact,
                        null,
                        null,
                        contact,
                        contact,
                        null,
                        date,
                        null,
                        null,
                        null,
                        null,
                });
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Extracts contact literals from a caller selection. A "contact =" form gives at most one;
     * only when it is absent is "contact in (...)" tried, which gives all its literals. Returns
     * null for an empty selection or when neither form appears. An unquoted value such as
     * contact=123 matches but gives an empty array, which the readers treat as no contact filter.
     */
    private static String[] readXMSContactSelection(String selection) {
        if (TextUtils.isEmpty(selection)) {
            return null;
        }
        List<String> result = null;
        Matcher matcher = patternContactArgument.matcher(selection);
        if (matcher.find()) {
            result = parseSelection(matcher.group(1), true);
        } else {
            matcher = patternContactInArgument.matcher(selection);
            if (matcher.find()) {
                result = parseSelection(matcher.group(1), false);
            }
        }
        return result != null ? result.toArray(new String[result.size()]) : null;
    }

    /**
     * Moves a caller _data filter onto the sms_data alias, so "_data like '%hi%'" becomes
     * "sms_data like '%hi%'". The equality form wins when both appear; null when neither does.
     */
    private static String readXMSDataSelection(String selection) {
        if (TextUtils.isEmpty(selection)) {
            return null;
        }
        Matcher matcher = patternDataArgument.matcher(selection);
        if (matcher.find()) {
            return "sms_data = '" + matcher.group(1) + "'";
        }
        matcher = patternDataLikeArgument.matcher(selection);
        if (matcher.find()) {
            return "sms_data like '" + matcher.group(1) + "'";
        }
        return null;
    }

    /**
     * Returns the first _date comparison exactly as written, because the SMS, queue and MMS
     * projections all expose _date in milliseconds. Returns null when there is none.
     */
    private static String readXMSDateSelection(String selection) {
        if (TextUtils.isEmpty(selection)) {
            return null;
        }
        Matcher matcher = patternDateArgument.matcher(selection);
        if (matcher.find()) {
            return matcher.group(0);
        } else {
            return null;
        }
    }

    /**
     * Removes data from the platform and local stores depending on mode, and returns the sum of
     * the resolver's row counts. Without READ_SMS it logs and returns 0 instead of throwing.
     * Matched modes absent from the switch, such as thread, unread counts, parts and thread
     * listings, reach the IllegalArgumentException just as unknown URIs do.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        if (!AppUtils.hasPermissions(getContext(), permission.READ_SMS)) {
            logger.debug("App does not have READ_SMS permission. Delete operation not possible.");
            return 0;
        }
        int count = 0;
        switch (uriMatcher.match(uri)) {
            // Deletes every conversation thread with the always-true "1=1" clause, then every row
            // of the XMS metadata table.
            case MODE_ALL:
                // Delete all XMS messages
                // > delete all threads
                count += mCr.delete(Telephony.Threads.CONTENT_URI,
                                    "1=1",
                                    new String[]{});
                // > delete XMS metadata
                count += mCr.delete(XMSQueue.MmsSms.CONTENT_URI, null, null);
                return count;
            // Path segment 1 is the number after "byphone". Metadata for that address is removed
            // first; the thread is then looked up and deleted only if its id is positive. A number
            // with no thread deletes only metadata.
            case MODE_BY_PHONE:
                // Delete thread by XMS phone number
                String phoneNumber = Uri.decode(uri.getPathSegments().get(1));
                // > delete XMS metadata for the given phone number
                count += mCr.delete(XMSQueue.MmsSms.CONTENT_URI.buildUpon().
                                            appendQueryParameter("address", phoneNumber).
                                            build(),
                                    null,
                                    null);
                // delete conversation
                Long threadId = MmsSmsThreads.Helper.getThread(mCr, phoneNumber);
                if (threadId != null && threadId > 0L) {
                    // > delete all XMS conversations for the given number
                    count += mCr.delete(ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId),
                                        null,
                                        null);
                }
                return count;
            case MODE_SMS:
                // Delete all SMS message
                // > SMS
                count += mCr.delete(Telephony.Sms.CONTENT_URI,
                        null,
                        null);
                return count;
            case MODE_SMS_ID:
                // Delete SMS message
                long smsId = ContentUris.parseId(uri);
                // Id 0 is accepted. This removes the native SMS, its queue entry (addressed by
                // native id under the queue URI's /sms path) and its metadata; only the first two
                // add to the count.
                if (smsId >= 0) {
                    // > SMS
                    count += mCr.delete(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, smsId),
                            null,
                            null);
                    // > SMS queue
                    count += mCr.delete(ContentUris.withAppendedId(Uri.parse(XMSQueue.Sms.CONTENT_URI + "/sms"), smsId),
                                        null,
                                        null);
                    // > SMS metadata
                    SmsMetadata.deleteSmsMetadata(smsId);
                }
                return count;
            case MODE_SMS_QUEUED_ID:
                // Delete SMS queued message
                long smsQueuedId = ContentUris.parseId(uri);
                if (smsQueuedId >= 0) {
                    // A queued message may already have a native SMS. If it does, the native id
                    // drives deletion of the metadata, the native row and the queue entry, as in
                    // MODE_SMS_ID.
                    long nativeSmsId = XMSQueue.Sms.getNativeSmsId(getContext(), smsQueuedId);
                    if (nativeSmsId > 0) {
                        // > SMS metadata
                        SmsMetadata.deleteSmsMetadata(nativeSmsId);
                        // > SMS
                        count += mCr.delete(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, nativeSmsId),
                                null,
                                null);
                        // > SMS queue
                        count += mCr.delete(ContentUris.withAppendedId(Uri.parse(XMSQueue.Sms.CONTENT_URI + "/sms"), nativeSmsId),
                                            null,
                                            null);
                    } else {
                        // With no native counterpart, only the queue row keyed by its own queued
                        // id is removed.
                        count += mCr.delete(ContentUris.withAppendedId(XMSQueue.Sms.CONTENT_URI, smsQueuedId),
                                null,
                                null);
                    }
                }
                return count;
            case MODE_MMS:
                // Delete all MMS message
                // > MMS
                count += mCr.delete(Telephony.Mms.CONTENT_URI, null, null);
                return count;
            case MODE_MMS_ID:
                // Delete MMS message
                long mmsId2 = ContentUris.parseId(uri);
                if (mmsId2 >= 0) {
                    // > MMS
                    count += mCr.delete(ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, mmsId2),
                            null,
                            null);
                }
                return count;
            case MODE_MMS_PART:
                // Delete MMS part
                long partId2 = ContentUris.parseId(uri);
                if (partId2 >= 0) {
                    // > MMS part
                    count += mCr.delete(ContentUris.withAppendedId(Uri.parse(Telephony.Mms.CONTENT_URI + "/part"), partId2),
                            null,
                            null);
                }
                return count;
            case MODE_SMS_BY_PHONE:
            case MODE_MMS_BY_PHONE:
                // Deleting a conversation by phone number is not supported
                Uri.decode(uri.getPathSegments().get(2));
                // Returns 0 without touching any store.
                return count;
            // The caller's selection and arguments go straight to the local table. Observers of
            // cache/threads are notified even when nothing was deleted.
            case MODE_CACHE_THREADS:
                // Delete cached threads
                count += mOpenHelper.getWritableDatabase().delete("mmssms_threads",
                                                                  selection,
                                                                  selectionArgs);
                mCr.notifyChange(uri, null);
                return count;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * Reports no MIME type for any URI.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * Accepts only cache/threads rows and returns the URI with the new row id appended.
     * SQLiteDatabase.insert returns -1 on failure, and that -1 then becomes the appended id.
     * Without READ_SMS it returns null.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        if (!AppUtils.hasPermissions(getContext(), permission.READ_SMS)) {
            logger.debug("App does not have READ_SMS permission. Insert operation not possible.");
            return null;
        }
        if (uriMatcher.match(uri) == MODE_CACHE_THREADS) { // Supported mode
            final Uri res = ContentUris.withAppendedId(uri,
                    mOpenHelper.getWritableDatabase().insert("mmssms_threads", null, values));
            mCr.notifyChange(uri, null);
            return res;
        }
        throw new IllegalArgumentException("Unknown URI " + uri); // Unsupported mode
    }

    /**
     * Order matters here. The application context is registered before the helper singleton is
     * created from it, and mCr and mOpenHelper must be set before any query, insert, update or
     * delete. Monitoring starts here, threads are dumped only when logging is on, and the method
     * always reports success.
     */
    @Override
    public boolean onCreate() {
        AndroidFactory.setApplicationContext(getContext());
        if (RichProviderHelper.getInstance() == null) {
            RichProviderHelper.createInstance(getContext());
        }
        mOpenHelper = RichProviderHelper.getInstance();
        mCr = getContext().getContentResolver();
        XMSManager.getInstance().startXMSMonitoring();
        if (logger.isActivated()) {
            XMSManager.getInstance().dumpThreads();
        }
        return true;
    }

    /**
     * Serves message reads and cache reads, returning null without READ_SMS. In the all and sms
     * modes the caller's selection is never run as SQL: only its contact, _date and _data clauses
     * are extracted, and projection and selectionArgs are ignored. Single-item modes return their
     * cursor directly with no notification URI. Matched modes not handled here (thread, byphone,
     * mms, mms/byphone, thread listings) hit the default and throw.
     */
    @Override
    public Cursor query(@NonNull Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        if (!AppUtils.hasPermissions(getContext(), permission.READ_SMS)) {
            logger.debug("App does not have READ_SMS permission. Query operation not possible.");
            return null;
        }
        String[] contacts = null;
        String data = null;
        String date = null;
        Cursor result = null;
        Cursor cursor;
        List<Cursor> cursors = new ArrayList<Cursor>();
        switch (uriMatcher.match(uri)) {
            case MODE_ALL:
                // Get the basic Uri selection
                // All XMS messages
                contacts = readXMSContactSelection(selection);
                date = readXMSDateSelection(selection);
                data = readXMSDataSelection(selection);
                // Only only_unread=true, in any letter case, selects unread rows; a missing or
                // different value means all rows.
                boolean unreadOnly = Boolean.parseBoolean(uri.getQueryParameter("only_unread"));
                // The queue, SMS and MMS builders all get the same date filter; MMS gets no body
                // filter.
                StringBuilder sqSb = buildSmsQueuedExtraSelection(unreadOnly, date, data);
                StringBuilder sSb = buildSmsExtraSelection(unreadOnly, date, data);
                StringBuilder mSb = buildMmsExtraSelection(unreadOnly, date);
                // > SMS queue
                cursor = readSMSQueuedCursor(contacts, null, sqSb, sortOrder);
                // Cursors are added in queue, SMS, MMS order. The SMS and MMS readers return null
                // when the given contacts resolve to no thread, and that null is added as it is.
                cursors.add(cursor);
                // > SMS
                cursor = readSMSCursor(contacts, null, sSb, sortOrder);
                cursors.add(cursor);
                // > MMS
                cursor = readMMSCursor(contacts, null, mSb, sortOrder);
                cursors.add(cursor);
                break; // exit
            case MODE_SMS:
                // Get the basic Uri selection
                // All SMS messages
                contacts = readXMSContactSelection(selection);
                date = readXMSDateSelection(selection);
                data = readXMSDataSelection(selection);
                boolean unreadOnly4 = Boolean.parseBoolean(uri.getQueryParameter("only_unread"));
                StringBuilder sqSb4 = buildSmsQueuedExtraSelection(unreadOnly4, date, data);
                StringBuilder sSb4 = buildSmsExtraSelection(unreadOnly4, date, data);
                // > SMS queue
                cursors.add(readSMSQueuedCursor(contacts, null, sqSb4, sortOrder));
                // > SMS
                cursor = readSMSCursor(contacts, null, sSb4, sortOrder);
                cursors.add(cursor);
                break; // exit
            case MODE_MMS_PARTS:
                // Get the basic Uri selection
                // All MMS parts for the given MMS id
                long mmsId = -1;
                // Segment 1 of mms/<id>/parts is the id. If parsing fails the id stays -1, the
                // case breaks with no cursors, and query returns null.
                try {
                    mmsId = Long.parseLong(uri.getPathSegments().get(1));
                } catch (Exception e) {
                }
                if (mmsId >= 0L) {
                    // Get parts for the given MMS id
                    return readMMSPartsCursor(mmsId, readMMSPartSelection(selection));
                }
                break;
            case MODE_MMS_ID:
                // All MMS messages for the given MMS id
                long xmsId = ContentUris.parseId(uri);
                // Id 0 passes this check; readMMSCursor then uses _id=0 as the whole selection.
                if (xmsId >= 0L) {
                    // > MMS
                    return readMMSCursor(null, xmsId, null, sortOrder);
                }
                break;
            case MODE_MMS_PART:
                // All MMS parts for the given part id
                long partId = ContentUris.parseId(uri);
                if (partId >= 0L) {
                    return readMMSPartCursor(partId);
                }
                break;
            case MODE_UNREADCOUNT_BY_PHONE:
                // Get the number of unread SMS and MMS messages for the given contact
                contacts = new String[1];
                // Segment 1 of byphone/<number>/unreadcount. An empty number breaks out and
                // returns null, and a number with no thread makes readNumberUnreadMessages return
                // null as well.
                contacts[0] = Uri.decode(uri.getPathSegments().get(1));
                if (!TextUtils.isEmpty(contacts[0])) {
                    // Get thread id by address
                    Long threadId = MmsSmsThreads.Helper.getThread(mCr, contacts[0]);
                    return readNumberUnreadMessages(threadId);
                }
                break;
            case MODE_SMS_ID:
                // All SMS messages for the given id
                long smsId = ContentUris.parseId(uri);
                if (smsId >= 0L) {
                    // > SMS
                    return readSMSCursor(null, smsId, null, sortOrder);
                }
                break;
            case MODE_SMS_QUEUED_ID:
                // All SMS queued messages for the given id
                long smsQueuedId = ContentUris.parseId(uri);
                // The id is the queue's own id and is matched against the queue table's _id.
                if (smsQueuedId >= 0L) {
                    // > SMS queue
                    return readSMSQueuedCursor(null, smsQueuedId, null, sortOrder);
                }
                break;
            case MODE_THREAD_UNREADCOUNT:
                // Get the number of unread SMS and MMS messages for the given thread id
                long threadId = -1;
                try {
                    threadId = Long.parseLong(uri.getPathSegments().get(0));
                } catch (Exception e) {
                }
                // Unlike the other id modes, this one rejects thread id 0 as well as ids that fail
                // to parse; both lead to a null result.
                if (threadId > 0L) {
                    return readNumberUnreadMessages(threadId);
                }
                break;
            case MODE_CACHE_THREADS:
                // Get all threads ids
                SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                // Reads the local table with SQLiteQueryBuilder and all caller arguments. The
                // notification URI lets the notifyChange calls in insert, update and delete
                // refresh this cursor.
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("mmssms_threads");
                Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                if (c != null) {
                    c.setNotificationUri(mCr, uri);
                }
                return c;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Only the all and sms modes fill the list. Id and count modes that break out leave it
        // empty, so query returns null.
        if (!cursors.isEmpty()) {
            result = joinCursorsSortedByDate(cursors.toArray(new Cursor[cursors.size()]), sortOrder);
        }
        if (result != null) {
            // Lets clients observe the request URI for changes on the merged result.
            result.setNotificationUri(mCr, uri);
        }
        return result;
    }

    /**
     * Updates only the local cached-thread table with the caller's values and selection, then
     * notifies observers. Every other URI throws, and without READ_SMS it returns 0.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!AppUtils.hasPermissions(getContext(), permission.READ_SMS)) {
            logger.debug("App does not have READ_SMS permission. Update operation not possible.");
            return 0;
        }
        if (uriMatcher.match(uri) == MODE_CACHE_THREADS) {
            final int rows = mOpenHelper.getWritableDatabase().update("mmssms_threads",
                                                                      values,
                                                                      selection,
                                                                      selectionArgs);
            mCr.notifyChange(uri, null);
            return rows;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
}
