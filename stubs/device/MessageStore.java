/*
 * Stores SMS, MMS, threads and access points in SQLite behind the sms, mms, mms-sms and telephony
 * authorities. The UriMatcher codes pick a table through table() and narrow the caller's selection
 * through where(). Before each update or delete, threads() collects the thread ids the affected
 * rows belong to, so updateThread can recount them afterwards from their non-draft messages. For
 * that recount, MMS dates in seconds are scaled to milliseconds. threadOf reuses or adds a
 * canonical address per recipient and finds or makes the thread whose space-joined sorted ids
 * match. An MMS part whose type is not plain text or SMIL gets a file path on insert. openFile
 * opens that file, and deleteParts removes it along with its row.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Telephony;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Stands in for the phone's SMS and MMS store (android.provider.Telephony: authorities sms, mms, mms-sms and
 * telephony), in SQLite: SMS by box, MMS messages with their parts (their data in files) and addresses, the threads
 * both belong to with their canonical addresses, each thread's count, date, snippet and read state kept as messages
 * come and go, and the carriers' access points with the preferred one.
 */
public final class MessageStore extends ContentProvider {

    private static final int SMS = 1;
    private static final int SMS_BOX = 2;
    private static final int SMS_ID = 3;
    private static final int MMS = 10;
    private static final int MMS_BOX = 11;
    private static final int MMS_ID = 12;
    private static final int MMS_PARTS = 13;
    private static final int MMS_PART = 14;
    private static final int MMS_MESSAGE_PARTS = 15;
    private static final int MMS_ADDRESSES = 16;
    private static final int MMS_FILE_PERMISSION = 17;
    private static final int CONVERSATIONS = 20;
    private static final int CONVERSATION = 21;
    private static final int THREAD_ID = 22;
    private static final int CANONICAL_ADDRESSES = 23;
    private static final int CANONICAL_ADDRESS = 24;
    private static final int CARRIERS = 30;
    private static final int PREFERRED_APN = 31;

    /** The boxes, as path and type: SMS types 1 to 6, MMS boxes 1 to 4 */
    private static final String[] SMS_BOXES = {null, "inbox", "sent", "draft", "outbox", "failed", "queued"};
    private static final String[] MMS_BOXES = {null, "inbox", "sent", "drafts", "outbox"};

    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URIS.addURI("sms", null, SMS);
        URIS.addURI("sms", "#", SMS_ID);
        URIS.addURI("mms", null, MMS);
        URIS.addURI("mms", "#", MMS_ID);
        for (int box = 1; box < SMS_BOXES.length; box++) {
            URIS.addURI("sms", SMS_BOXES[box], SMS_BOX);
            URIS.addURI("sms", SMS_BOXES[box] + "/#", SMS_ID);
        }
        for (int box = 1; box < MMS_BOXES.length; box++) {
            URIS.addURI("mms", MMS_BOXES[box], MMS_BOX);
            URIS.addURI("mms", MMS_BOXES[box] + "/#", MMS_ID);
        }
        URIS.addURI("mms", "part", MMS_PARTS);
        URIS.addURI("mms", "part/#", MMS_PART);
        URIS.addURI("mms", "#/part", MMS_MESSAGE_PARTS);
        URIS.addURI("mms", "#/addr", MMS_ADDRESSES);
        URIS.addURI("mms", "resetFilePerm/*", MMS_FILE_PERMISSION);
        URIS.addURI("mms-sms", "conversations", CONVERSATIONS);
        URIS.addURI("mms-sms", "conversations/#", CONVERSATION);
        URIS.addURI("mms-sms", "threadID", THREAD_ID);
        URIS.addURI("mms-sms", "canonical-addresses", CANONICAL_ADDRESSES);
        URIS.addURI("mms-sms", "canonical-address/#", CANONICAL_ADDRESS);
        URIS.addURI("telephony", "carriers", CARRIERS);
        URIS.addURI("telephony", "carriers/preferapn", PREFERRED_APN);
    }

    /** A thread's messages, SMS and MMS together, as the conversation URI lists them (normalized_date in milliseconds) */
    private static final String CONVERSATION_MESSAGES = "SELECT 'sms' AS transport_type, _id, thread_id, address,"
            + " body, date, date AS normalized_date, date_sent, read, seen, type, status, locked, error_code,"
            + " NULL AS sub, NULL AS sub_cs, NULL AS m_type, NULL AS msg_box, NULL AS d_rpt, NULL AS rr,"
            + " NULL AS err_type, NULL AS st, NULL AS ct_t FROM sms WHERE thread_id = ? AND type != 3"
            + " UNION ALL SELECT 'mms', _id, thread_id, NULL, NULL, date, date * 1000, date_sent,"
            + " read, seen, NULL, NULL, locked, NULL, sub, sub_cs, m_type, msg_box, d_rpt, rr, 0, st, ct_t"
            + " FROM pdu WHERE thread_id = ? AND msg_box != 3";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "device-messages.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                        + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0,"
                        + " read INTEGER DEFAULT 1, archived INTEGER DEFAULT 0, type INTEGER DEFAULT 0,"
                        + " error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                        + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
                        + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
                        + " reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
                        + " locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0, creator TEXT)");
                db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
                        + " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                        + " m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT,"
                        + " m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER,"
                        + " resp_st INTEGER, st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER,"
                        + " read_status INTEGER, ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER,"
                        + " locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, creator TEXT, text_only INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0,"
                        + " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER,"
                        + " ctt_t TEXT, _data TEXT, text TEXT)");
                db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER,"
                        + " address TEXT, type INTEGER, charset INTEGER)");
                db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, numeric TEXT,"
                        + " mcc TEXT, mnc TEXT, apn TEXT, user TEXT, password TEXT, type TEXT, mmsc TEXT, mmsproxy TEXT,"
                        + " mmsport TEXT, proxy TEXT, port TEXT, current INTEGER, carrier_enabled INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE preferred_apn (apn_id INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        int match = URIS.match(uri);
        Cursor cursor;
        switch (match) {
            case CONVERSATION:
                String thread = uri.getLastPathSegment();
                cursor = db.query("(" + CONVERSATION_MESSAGES + ")", projection, selection,
                        AddressBook.prepend(selectionArgs, thread, thread), null, null, sortOrder);
                break;
            case THREAD_ID:
                MatrixCursor id = new MatrixCursor(new String[] {"_id"});
                id.addRow(new Object[] {threadOf(db, uri.getQueryParameters("recipient"))});
                return id;
            case PREFERRED_APN:
                cursor = db.query("carriers", projection, AddressBook.where(
                        "_id = (SELECT apn_id FROM preferred_apn)", selection), selectionArgs, null, null, sortOrder);
                break;
            default:
                cursor = db.query(table(match, uri), projection, where(match, uri, selection), selectionArgs, null, null,
                        sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), "mms-sms".equals(uri.getAuthority())
                ? Telephony.MmsSms.CONTENT_URI : Uri.parse("content://" + uri.getAuthority()));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = URIS.match(uri);
        ContentValues row = new ContentValues(values);
        String box = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        long id;
        switch (match) {
            case SMS:
            case SMS_BOX:
                if (match == SMS_BOX) {
                    row.put("type", Arrays.asList(SMS_BOXES).indexOf(box));
                } else if (!row.containsKey("type")) {
                    row.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
                }
                if (row.getAsLong("thread_id") == null || row.getAsLong("thread_id") == 0) {
                    List<String> address = new ArrayList<>();
                    address.add(row.getAsString("address"));
                    row.put("thread_id", threadOf(db, address));
                }
                if (!row.containsKey("date")) {
                    row.put("date", System.currentTimeMillis());
                }
                id = db.insert("sms", null, row);
                updateThread(db, row.getAsLong("thread_id"));
                changed(Telephony.Sms.CONTENT_URI);
                return ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id);
            case MMS:
            case MMS_BOX:
                if (match == MMS_BOX) {
                    row.put("msg_box", Arrays.asList(MMS_BOXES).indexOf(box));
                }
                if (!row.containsKey("date")) {
                    row.put("date", System.currentTimeMillis() / 1000L);
                }
                id = db.insert("pdu", null, row);
                updateThread(db, row.getAsLong("thread_id"));
                changed(Telephony.Mms.CONTENT_URI);
                return ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, id);
            case MMS_MESSAGE_PARTS:
                row.put("mid", Long.parseLong(uri.getPathSegments().get(0)));
                String type = row.getAsString("ct");
                if (!"text/plain".equals(type) && !"application/smil".equals(type)) {
                    row.put("_data", new File(getContext().getDir("parts", 0), "PART_" + System.nanoTime()).getPath());
                }
                id = db.insert("part", null, row);
                changed(Telephony.Mms.CONTENT_URI);
                return ContentUris.withAppendedId(Telephony.Mms.Part.CONTENT_URI, id);
            case MMS_ADDRESSES:
                row.put("msg_id", Long.parseLong(uri.getPathSegments().get(0)));
                return ContentUris.withAppendedId(uri, db.insert("addr", null, row));
            case CARRIERS:
                return ContentUris.withAppendedId(Telephony.Carriers.CONTENT_URI, db.insert("carriers", null, row));
            case PREFERRED_APN:
                db.delete("preferred_apn", null, null);
                ContentValues preferred = new ContentValues();
                preferred.put("apn_id", values.getAsLong("apn_id"));
                db.insert("preferred_apn", null, preferred);
                return uri;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = URIS.match(uri);
        // The platform's MMS provider resets the permissions of the named part file on this URI,
        // whereas this stub changes nothing and reports 0 rows.
        if (match == MMS_FILE_PERMISSION) {
            return 0;
        }
        String table = table(match, uri);
        String where = where(match, uri, selection);
        List<Long> threads = threads(db, table, where, selectionArgs);
        int count = db.update(table, values, where, selectionArgs);
        for (Long thread : threads) {
            updateThread(db, thread);
        }
        changed(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = URIS.match(uri);
        String table = table(match, uri);
        String where = where(match, uri, selection);
        List<Long> threads = threads(db, table, where, selectionArgs);
        int count;
        db.beginTransaction();
        try {
            if ("threads".equals(table)) {
                for (Long thread : threads) {
                    deleteMms(db, "thread_id = " + thread, null);
                    db.delete("sms", "thread_id = " + thread, null);
                }
                count = db.delete("threads", where, selectionArgs);
            } else if ("pdu".equals(table)) {
                count = deleteMms(db, where, selectionArgs);
            } else if ("part".equals(table)) {
                count = deleteParts(db, where, selectionArgs);
            } else {
                count = db.delete(table, where, selectionArgs);
            }
            for (Long thread : threads) {
                updateThread(db, thread);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        changed(uri);
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (URIS.match(uri) != MMS_PART) {
            throw new FileNotFoundException("No file at " + uri);
        }
        Cursor part = helper.getReadableDatabase().query("part", new String[] {"_data"}, "_id = " + ContentUris.parseId(uri),
                null, null, null, null);
        try {
            if (!part.moveToFirst() || part.isNull(0)) {
                throw new FileNotFoundException("No data for " + uri);
            }
            return ParcelFileDescriptor.open(new File(part.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            part.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the platform's SMS and MMS providers, which give a MIME
        // type for their URIs.
        return null;
    }

    private static String table(int match, Uri uri) {
        switch (match) {
            case SMS:
            case SMS_BOX:
            case SMS_ID:
                return "sms";
            case MMS:
            case MMS_BOX:
            case MMS_ID:
                return "pdu";
            case MMS_PARTS:
            case MMS_PART:
            case MMS_MESSAGE_PARTS:
                return "part";
            case MMS_ADDRESSES:
                return "addr";
            case CONVERSATIONS:
            case CONVERSATION:
                return "threads";
            case CANONICAL_ADDRESSES:
            case CANONICAL_ADDRESS:
                return "canonical_addresses";
            case CARRIERS:
                return "carriers";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The caller's selection narrowed to the rows the URI names */
    private static String where(int match, Uri uri, String selection) {
        List<String> path = uri.getPathSegments();
        switch (match) {
            case SMS_BOX:
                return AddressBook.where("type = " + Arrays.asList(SMS_BOXES).indexOf(path.get(0)), selection);
            case MMS_BOX:
                return AddressBook.where("msg_box = " + Arrays.asList(MMS_BOXES).indexOf(path.get(0)), selection);
            case SMS_ID:
            case MMS_ID:
            case MMS_PART:
            case CONVERSATION:
            case CANONICAL_ADDRESS:
                return AddressBook.where("_id = " + ContentUris.parseId(uri), selection);
            case MMS_MESSAGE_PARTS:
                return AddressBook.where("mid = " + Long.parseLong(path.get(0)), selection);
            case MMS_ADDRESSES:
                return AddressBook.where("msg_id = " + Long.parseLong(path.get(0)), selection);
            default:
                return selection;
        }
    }

    /** The threads of the messages a change touches */
    private static List<Long> threads(SQLiteDatabase db, String table, String where, String[] selectionArgs) {
        List<Long> threads = new ArrayList<>();
        if ("sms".equals(table) || "pdu".equals(table) || "threads".equals(table)) {
            Cursor cursor = db.query(true, table, new String[] {"threads".equals(table) ? "_id" : "thread_id"}, where,
                    selectionArgs, null, null, null, null);
            while (cursor.moveToNext()) {
                threads.add(cursor.getLong(0));
            }
            cursor.close();
        }
        return threads;
    }

    private int deleteMms(SQLiteDatabase db, String where, String[] selectionArgs) {
        String messages = "SELECT _id FROM pdu" + (where == null ? "" : " WHERE " + where);
        deleteParts(db, "mid IN (" + messages + ")", selectionArgs);
        db.execSQL("DELETE FROM addr WHERE msg_id IN (" + messages + ")", AddressBook.args(selectionArgs));
        return db.delete("pdu", where, selectionArgs);
    }

    private static int deleteParts(SQLiteDatabase db, String where, String[] selectionArgs) {
        Cursor files = db.query("part", new String[] {"_data"}, where, selectionArgs, null, null, null);
        while (files.moveToNext()) {
            if (!files.isNull(0)) {
                new File(files.getString(0)).delete();
            }
        }
        files.close();
        return db.delete("part", where, selectionArgs);
    }

    /**
     * The thread whose recipients are these addresses, made if there is none; an address is the canonical address it
     * equals as a phone number
     */
    private static long threadOf(SQLiteDatabase db, List<String> addresses) {
        TreeSet<Long> ids = new TreeSet<>();
        for (String address : addresses) {
            Cursor known = db.query("canonical_addresses", new String[] {"_id"},
                    "address = ? OR PHONE_NUMBERS_EQUAL(address, ?)", new String[] {address, address}, null, null, null);
            if (known.moveToFirst()) {
                ids.add(known.getLong(0));
            } else {
                ContentValues canonical = new ContentValues();
                canonical.put("address", address);
                ids.add(db.insert("canonical_addresses", null, canonical));
            }
            known.close();
        }
        StringBuilder recipients = new StringBuilder();
        for (Long id : ids) {
            recipients.append(recipients.length() == 0 ? "" : " ").append(id);
        }
        Cursor thread = db.query("threads", new String[] {"_id"}, "recipient_ids = ?",
                new String[] {recipients.toString()}, null, null, null);
        try {
            if (thread.moveToFirst()) {
                return thread.getLong(0);
            }
        } finally {
            thread.close();
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", recipients.toString());
        values.put("date", System.currentTimeMillis());
        values.put("type", ids.size() > 1 ? 1 : 0);
        return db.insert("threads", null, values);
    }

    /** A thread's count, date, snippet and read state from its messages (drafts aside) */
    private static void updateThread(SQLiteDatabase db, Long thread) {
        if (thread == null) {
            return;
        }
        String id = String.valueOf(thread);
        String messages = "(SELECT date, body AS snippet, read FROM sms WHERE thread_id = ? AND type != 3 UNION ALL"
                + " SELECT date * 1000, sub, read FROM pdu WHERE thread_id = ? AND msg_box != 3)";
        Cursor counts = db.rawQuery("SELECT COUNT(*), MAX(date), SUM(read = 0) FROM " + messages, new String[] {id, id});
        counts.moveToFirst();
        ContentValues values = new ContentValues();
        values.put("message_count", counts.getInt(0));
        values.put("date", counts.getLong(1));
        values.put("read", counts.getInt(2) == 0 ? 1 : 0);
        counts.close();
        Cursor last = db.rawQuery("SELECT snippet FROM " + messages + " ORDER BY date DESC LIMIT 1", new String[] {id, id});
        if (last.moveToFirst()) {
            values.put("snippet", last.getString(0));
        }
        last.close();
        db.update("threads", values, "_id = " + thread, null);
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(Telephony.MmsSms.CONTENT_URI, null);
    }
}
