/*
 * Mirrors the platform's SMS/MMS conversation threads into an internal thread table and keeps that
 * table in step as the platform data changes. A content observer on a long-lived native threads
 * cursor calls doSynchronize, which posts one delayed check to CheckHandler on the main looper.
 * handleMessage hands the work to a single-thread executor, where
 * performXMSDatabaseSynchronization reads both tables into maps keyed by thread id and sorts the
 * rows into removed, new and changed sets. loadChangedContentValues builds per-column diffs,
 * adding the thread address, unread count and newest-message details, and a change notification
 * follows any write. startXMSMonitoring must run before checks do anything, because handleMessage
 * drops messages while the executor is missing or shut down.
 */
package com.brasavik.rcs.provider.xms;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.threads.RichMessagingThreads;
import com.brasavik.rcs.utils.AppUtils;
import com.brasavik.rcs.utils.DatabaseUtils;
import com.brasavik.rcs.utils.DeviceUtils;
import com.brasavik.rcs.utils.DtagMobilBoxUtils;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.provider.Telephony;

/**
 * Process-wide singleton, created lazily with the application context. Its observer, cursor and
 * executor fields are used from the thread that starts and stops monitoring, from the main-looper
 * handler and from the executor thread.
 */
public class XMSManager {

    /**
     * Assigned only inside the synchronized createInstance, so at most one manager is built.
     */
    private static XMSManager instance;
    private Context context;
    ContentResolver contentResolver;
    Logger logger = Logger.getLogger(getClass().getName());
    /**
     * Bound to the main looper when it is constructed. Both the debounced observer path and sync
     * post to it.
     */
    private CheckHandler checkHandler = new CheckHandler();
    /**
     * What-code of the only message kind CheckHandler acts on. It is used to post checks, to test
     * whether one is pending and to remove pending ones on stop.
     */
    private static final int CHECK_MESSAGE = 57650;
    /**
     * Delay in milliseconds between the first change notification and the check it triggers.
     * Further changes in that window fold into the same check.
     */
    private static final int MINIMUM_CHECK_PERIOD = 1000;
    /**
     * Static and volatile so that dumpThreads runs at most once per process, whichever thread
     * calls it.
     */
    private static volatile boolean isDumperExecuted;

    /**
     * Observer on the native threads cursor. Each notification only schedules a debounced check,
     * so a burst of writes to the message store costs a single synchronization.
     */
    private class XMSNativeThreadsObserver extends ContentObserver {

        XMSNativeThreadsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            doSynchronize();
        }
    }

    /**
     * CheckHandler acts only while this executor exists and is not shut down. Its single thread
     * keeps synchronization passes from overlapping.
     */
    private ExecutorService cleanupExecutor;
    /**
     * Held open for as long as monitoring runs, because the observer is registered on this cursor
     * rather than on a URI.
     */
    private Cursor xmsNativeThreadsCursor;
    private XMSNativeThreadsObserver xmsNativeThreadsObserver;
    /**
     * Set only after a successful registration and cleared in stopXMSMonitoring. checkForUpdate
     * reads it to skip manual checks while the observer drives them.
     */
    private boolean xmsNativeThreadsObserverIsRegistered = false;

    /**
     * Columns requested from a conversation URI that returns SMS and MMS rows together.
     * transport_type tells the kind of each row, and date, read and locked are listed twice so
     * each kind has its own index.
     */
    private static final String[] PROJECTION = new String[] {"transport_type", "_id", "thread_id",
            "address", "body", "date", "read",
            "type", "status", "locked", "error_code",
            "sub", "sub_cs", "date", "read",
            "m_type", "msg_box", "d_rpt", "rr",
            "err_type", "locked", "st"
    };

    /**
     * Thread columns read from the native store, in the order fixed by the COL_ constants below.
     * Internal rows are read with the same first ten positions.
     */
    static final String[] DEFAULT_NATIVE_THREADS_PROJECTION = new String[] {"_id", "date", "recipient_ids",
            "message_count", "read", "snippet", "snippet_cs", "type", "error",
            "has_attachment"};



    private static final int DEFAULT_NATIVE_THREADS_PROJECTION_COL_ID = 0;
    private static final int DEFAULT_NATIVE_THREADS_PROJECTION_COL_DATE = 1;
    private static final int DEFAULT_NATIVE_THREADS_PROJECTION_COL_RECIPIENT_IDS = 2;
    private static final int DEFAULT_NATIVE_THREADS_PROJECTION_COL_MESSAGE_COUNT = 3;
    private static final int DEFAULT_NATIVE_THREADS_PROJECTION_COL_READ = 4;
    private static final int DEFAULT_NATIVE_THREADS_PROJECTION_COL_SNIPPET = 5;
    private static final int DEFAULT_NATIVE_THREADS_PROJECTION_COL_SNIPPET_CHARSET = 6;
    private static final int DEFAULT_NATIVE_THREADS_PROJECTION_COL_TYPE = 7;
    private static final int DEFAULT_NATIVE_THREADS_PROJECTION_COL_ERROR = 8;
    private static final int DEFAULT_NATIVE_THREADS_PROJECTION_COL_HAS_ATTACHMENT = 9;

    /**
     * Positions into PROJECTION. For example, PROJECTION_COLUMN_MMS_DATE is 13, the second "date"
     * entry, while the SMS date is read from index 5.
     */
    static final int PROJECTION_COLUMN_MSG_TYPE = 0;
    static final int PROJECTION_COLUMN_ID = 1;
    static final int PROJECTION_COLUMN_THREAD_ID = 2;
    static final int PROJECTION_COLUMN_SMS_ADDRESS = 3;
    static final int PROJECTION_COLUMN_SMS_BODY = 4;
    static final int PROJECTION_COLUMN_SMS_DATE = 5;
    static final int PROJECTION_COLUMN_SMS_READ = 6;
    static final int PROJECTION_COLUMN_SMS_TYPE = 7;
    static final int PROJECTION_COLUMN_SMS_STATUS = 8;
    static final int PROJECTION_COLUMN_SMS_LOCKED = 9;
    static final int PROJECTION_COLUMN_SMS_ERROR_CODE = 10;
    static final int PROJECTION_COLUMN_MMS_SUBJECT = 11;
    static final int PROJECTION_COLUMN_MMS_SUBJECT_CHARSET = 12;
    static final int PROJECTION_COLUMN_MMS_DATE = 13;
    static final int PROJECTION_COLUMN_MMS_READ = 14;
    static final int PROJECTION_COLUMN_MMS_MESSAGE_TYPE = 15;
    static final int PROJECTION_COLUMN_MMS_MESSAGE_BOX = 16;
    static final int PROJECTION_COLUMN_MMS_DELIVERY_REPORT = 17;
    static final int PROJECTION_COLUMN_MMS_READ_REPORT = 18;
    static final int PROJECTION_COLUMN_MMS_ERROR_TYPE = 19;
    static final int PROJECTION_COLUMN_MMS_LOCKED = 20;
    static final int PROJECTION_COLUMN_MMS_STATUS = 21;

    /**
     * Refreshed only on devices where XMS is supported. It starts false, so elsewhere it stays
     * false.
     */
    private boolean mMobileBoxProInstalled = false;


    /**
     * Fields shared by native and internal thread rows. Numeric fields start at -1 so an unset
     * value differs from a stored 0. Equality and hashing look only at threadId and address, which
     * is what the set operations in performXMSSynchronization compare.
     */
    private static class XMSBaseThreadRow {
        long threadId = -1;
        public long date = -1;
        String recipientIds;
        int messageCount = -1;
        public String snippet, address = null;
        public int read = -1, type = -1, error = -1;
        int snippetCharset = -1, hasAttachment = -1;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof XMSBaseThreadRow)) {
                return false;
            }
            XMSBaseThreadRow other = (XMSBaseThreadRow) obj;
            // Rows with the same id are equal only when both addresses are null or both match. For
            // example, (5, "123") and (5, null) differ, so a thread whose address changes counts
            // as one removed row plus one new row.
            if (this.threadId != other.threadId) {
                return false;
            } else {
                if (this.address != null) {
                    if (this.address.equals(other.address)) {
                        return true;
                    }
                } else {
                    if (other.address == null) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            // Combines the id and address hashes so that equal rows hash alike. For threadId 5 and
            // a null address this gives 5 + 31 = 36.
            int result = ((Long) threadId).hashCode() + prime;
            result = result + (address != null ? address.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "[XMSThreadRow" +
                    " - threadId: " + threadId +
                    " | date: " + date +
                    " | recipientIds: " + recipientIds +
                    " | messageCount: " + messageCount +
                    " | read: " + read +
                    " | snippetCharset: " + snippetCharset +
                    " | type: " + type +
                    " | error: " + error +
                    " | hasAttachment: " + hasAttachment +
                    " ]";
        }
    };

    /**
     * Row read from the native threads store. Its address is filled from the canonical address map
     * when the recipient id resolves.
     */
    private static class XMSNativeThreadRow extends XMSBaseThreadRow {

        @Override
        public String toString() {
            return "[XMSNativeThreadRow" +
                    " - " + super.toString() +
                    " ]";
        }
    }

    /**
     * Row read from the internal table. Beyond the shared thread columns it carries the cached
     * unread count and details of the newest message.
     */
    private static class XMSThreadRow extends XMSBaseThreadRow {
        int unreadCount = -1;
        public String mimeType;
        long messageType = -1, messageBox = -1, messageStatus = -1;

        @Override
        public String toString() {
            return "[XMSThreadRow" +
                    " - " + super.toString() +
                    " | unreadCount: " + unreadCount +
                    " | address: " + address +
                    " | mimeType: " + mimeType +
                    " | messageBox: " + messageBox +
                    " | messageType: " + messageType +
                    " | messageStatus: " + messageStatus +
                    " ]";
        }
    }

    /**
     * Private, so createInstance is the only way to build an instance. The installed flag is read
     * once here, so the first later check reports only real flips.
     */
    private XMSManager(Context context) {
        if (logger.isActivated()) {
            logger.info("XMS manager is created");
        }

        this.context = context;
        contentResolver = context.getContentResolver();

        updateMobileBoxProInstalledState();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. Later calls keep the
     * context from the first call.
     */
    public static synchronized void createInstance(Context context) {
        if (instance == null) {
            instance = new XMSManager(context);
        }
    }

    /**
     * Posts a check only when none is pending. Changes at 0, 200 and 900 ms therefore lead to a
     * single check about 1000 ms after the first change.
     */
    private synchronized void doSynchronize() {
        if (!checkHandler.hasMessages(CHECK_MESSAGE)) {
            checkHandler.sendEmptyMessageDelayed(CHECK_MESSAGE, MINIMUM_CHECK_PERIOD);
            if (logger.isActivated()) {
                logger.debug("New XMS checking scheduled in " + MINIMUM_CHECK_PERIOD + " ms");
            }
        }
    }

    /**
     * Maps a row of the internal thread table. Positions 0 to 9 follow the native projection, and
     * 10 to 15 hold the internal-only unread count, address, mime type, message box, message type
     * and message status.
     */
    private XMSThreadRow fromInternalCursor(Cursor cursor) {
        XMSThreadRow iter = new XMSThreadRow();

        iter.threadId = cursor.getLong(DEFAULT_NATIVE_THREADS_PROJECTION_COL_ID);
        iter.date = cursor.getLong(DEFAULT_NATIVE_THREADS_PROJECTION_COL_DATE);
        iter.recipientIds = DatabaseUtils.getString(cursor, DEFAULT_NATIVE_THREADS_PROJECTION_COL_RECIPIENT_IDS);
        iter.messageCount = cursor.getInt(DEFAULT_NATIVE_THREADS_PROJECTION_COL_MESSAGE_COUNT);
        iter.read = cursor.getInt(DEFAULT_NATIVE_THREADS_PROJECTION_COL_READ);
        iter.snippet = DatabaseUtils.getString(cursor, DEFAULT_NATIVE_THREADS_PROJECTION_COL_SNIPPET);
        iter.snippetCharset = cursor.getInt(DEFAULT_NATIVE_THREADS_PROJECTION_COL_SNIPPET_CHARSET);
        iter.type = cursor.getInt(DEFAULT_NATIVE_THREADS_PROJECTION_COL_TYPE);
        iter.error = cursor.getInt(DEFAULT_NATIVE_THREADS_PROJECTION_COL_ERROR);
        iter.hasAttachment = cursor.getInt(DEFAULT_NATIVE_THREADS_PROJECTION_COL_HAS_ATTACHMENT);
        // Internal
        iter.unreadCount = cursor.getInt(10);
        // Read by fixed position, so the internal projection must list these six columns in this
        // order right after the ten shared ones.
        iter.address = DatabaseUtils.getString(cursor, 11);
        iter.mimeType = DatabaseUtils.getString(cursor, 12);
        iter.messageBox = cursor.getLong(13);
        iter.messageType = cursor.getLong(14);
        iter.messageStatus = cursor.getLong(15);

        return iter;
    }

    /**
     * Builds a map from canonical address id to address, sized from the row count, and closes the
     * cursor before returning. It returns null when the query yields no cursor, and callers treat
     * null as no address known.
     */
    final HashMap<Long, String> getCanonicalNames() {
        Cursor cursor = contentResolver.query(MmsSmsThreads.Helper.NATIVE_CANONICAL_ADDRESSES_URI, new String[] {"_id",
                "address"}, null, null, null);

        if (cursor != null) {

            HashMap<Long, String> addressLookupMap = new HashMap<Long, String>(cursor.getCount());

            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String address = cursor.getString(1);
                addressLookupMap.put(id, address);
            }

            cursor.close();
            return addressLookupMap;
        }

        return null;

    }

    /**
     * Every call goes through the synchronized createInstance, so the first caller also creates
     * the singleton.
     */
    public static XMSManager getInstance() {
        createInstance(AndroidFactory.getApplicationContext());
        return instance;
    }

    /**
     * Collects the columns that differ between a native row and its internal copy. With a null
     * internal row every column is included, so the same method feeds both insert and update. For
     * example, if only read moves from 0 to 1, the result holds read, a refreshed unread count and
     * the newest-message fields with date.
     */
    private ContentValues loadChangedContentValues(XMSNativeThreadRow nativeRow, String address, XMSThreadRow internalRow) {
        ContentValues changedValues = new ContentValues();
        boolean addressChanged = false;
        boolean unreadCountChanged = false;

        // Rows reaching the update path are matched by id, so in practice _id is written only for
        // inserts.
        if (internalRow == null || internalRow.threadId != nativeRow.threadId) {
            changedValues.put("_id", nativeRow.threadId);
        }

        if (internalRow == null || internalRow.date != nativeRow.date) {
            changedValues.put("date", nativeRow.date);
        }

        // A change in recipient ids is the only trigger for recomputing the address column.
        if (internalRow == null || !(internalRow.recipientIds == null ? nativeRow.recipientIds == null : internalRow.recipientIds.equals(nativeRow.recipientIds))) {
            changedValues.put("recipient_ids", nativeRow.recipientIds);
            addressChanged = true;
        }

        // A message count change refreshes the unread count only while the thread is flagged
        // unread (read == 0). A change of the read flag below always refreshes it.
        if (internalRow == null || internalRow.messageCount != nativeRow.messageCount) {
            changedValues.put("message_count", nativeRow.messageCount);
            if (nativeRow.read == 0) {
                unreadCountChanged = true;
            }
        }

        if (internalRow == null || internalRow.read != nativeRow.read) {
            changedValues.put("read", nativeRow.read);
            unreadCountChanged = true;
        }

        if (internalRow == null || !(internalRow.snippet == null ? nativeRow.snippet == null : internalRow.snippet.equals(nativeRow.snippet))) {
            changedValues.put("snippet", nativeRow.snippet);
        }

        if (internalRow == null || internalRow.snippetCharset != nativeRow.snippetCharset) {
            changedValues.put("snippet_cs", nativeRow.snippetCharset);
        }

        if (internalRow == null || internalRow.type != nativeRow.type) {
            changedValues.put("type", nativeRow.type);
        }

        if (internalRow == null || internalRow.error != nativeRow.error) {
            changedValues.put("error", nativeRow.error);
        }

        if (internalRow == null || internalRow.hasAttachment != nativeRow.hasAttachment) {
            changedValues.put("has_attachment", nativeRow.hasAttachment);
        }

        if (addressChanged) {
            loadContentValuesAddress(changedValues, internalRow, nativeRow, address);
        }
        if (unreadCountChanged) {
            loadContentValuesUnreadCount(changedValues, internalRow, nativeRow);
        }
        // Newest-message details are queried only when some other column changed, so unchanged
        // threads cost no extra query.
        if (changedValues.size() > 0) {
            loadLastMessageInformation(changedValues, internalRow, nativeRow);
        }

        return changedValues;
    }

    /**
     * Prefers the address the caller already resolved and, when that is empty, resolves it again
     * from the recipient ids. A null result adds nothing, leaving any stored address as it is.
     */
    private void loadContentValuesAddress(ContentValues changedValues, XMSThreadRow internalRow, XMSNativeThreadRow nativeRow, String address) {
        String newAddress = address;
        if (StringUtils.isEmpty(newAddress)) {
            newAddress = loadThreadRowAddress(nativeRow);
        }
        if (newAddress != null) {
            if (internalRow == null || !newAddress.equals(internalRow.address)) {
                changedValues.put("address", newAddress);
            }
        }
    }

    /**
     * Asks the internal provider for the count at CONTENT_URI/threadId/unreadcount. A null cursor
     * or an empty result counts as 0, which clears a non-zero stored count.
     */
    private void loadContentValuesUnreadCount(ContentValues changedValues, XMSThreadRow internalRow, XMSNativeThreadRow nativeRow) {
        Cursor cursor =
                contentResolver.query(ContentUris.withAppendedId(XMSData.CONTENT_URI, nativeRow.threadId).buildUpon()
                                .appendPath("unreadcount")
                                .build(),
                        null, null, null, null);
        int newUnreadCount = 0;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                newUnreadCount = cursor.getInt(cursor.getColumnIndex("thread_unread_count"));
            }
            cursor.close();
        }

        if (internalRow == null || internalRow.unreadCount != newUnreadCount) {
            changedValues.put("unread_count", newUnreadCount);
        }
    }

    private void loadLastMessageInformation(ContentValues changedValues, XMSThreadRow internalRow, XMSNativeThreadRow nativeRow) {

        // load information about last thread message

        Uri threadsUri = Telephony.Threads.CONTENT_URI;
        // The sort clause orders by normalized_date descending and carries "limit 1", so only the
        // thread's newest message comes back.
        Cursor cursor = contentResolver.query(ContentUris.withAppendedId(threadsUri, nativeRow.threadId),
                PROJECTION,
                null,
                null,
                "normalized_date DESC limit 1");

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String typeDiscriminatorColumn = cursor.getString(PROJECTION_COLUMN_MSG_TYPE);

                    if (logger.isActivated()) {
                        logger.debug("loading last message information - typeDiscriminatorColumn: " + typeDiscriminatorColumn);
                    }

                    String messageMimeType;
                    long messageType;
                    long messageStatus;
                    long messageBox;
                    long messageTimestamp;

                    // transport_type is matched case-insensitively. Any other value returns
                    // without adding message fields, and the finally block still closes the
                    // cursor.
                    if ("mms".equalsIgnoreCase(typeDiscriminatorColumn)) {
                        messageMimeType = "mms/text";

                        messageType = cursor.getLong(PROJECTION_COLUMN_MMS_MESSAGE_TYPE);
                        messageStatus = cursor.getLong(PROJECTION_COLUMN_MMS_STATUS);
                        messageBox = cursor.getLong(PROJECTION_COLUMN_MMS_MESSAGE_BOX);
                        // MMS dates are held in seconds and are scaled to milliseconds to match
                        // SMS dates; for example, 12 becomes 12000.
                        messageTimestamp = cursor.getLong(PROJECTION_COLUMN_MMS_DATE) * 1000L;

                    } else if ("sms".equalsIgnoreCase(typeDiscriminatorColumn)) {
                        messageMimeType = "sms/text";

                        // SMS rows have a single type column, so it fills both the box and the
                        // type field.
                        messageBox = messageType = cursor.getLong(PROJECTION_COLUMN_SMS_TYPE);
                        messageStatus = cursor.getLong(PROJECTION_COLUMN_SMS_STATUS);
                        messageTimestamp = cursor.getLong(PROJECTION_COLUMN_SMS_DATE);

                    } else {
                        return;
                    }

                    if (logger.isActivated()) {
                        logger.debug("Loading last message information - messageMimeType: " + messageMimeType +
                                " - messageType: " + messageType +
                                " - messageStatus: " + messageStatus +
                                " - messageTimestamp: " + messageTimestamp +
                                " - messageBox: " + messageBox +
                                " - internalThreadRow: " + internalRow);
                    }

                    if (internalRow == null || internalRow.mimeType == null || !internalRow.mimeType.equalsIgnoreCase(messageMimeType)) {
                        changedValues.put("msg_mime_type", messageMimeType);
                    }

                    if (internalRow == null || internalRow.messageBox != messageBox) {
                        changedValues.put("msg_box", messageBox);
                    }

                    if (internalRow == null || internalRow.messageType != messageType) {
                        changedValues.put("msg_type", messageType);
                    }

                    if (internalRow == null || internalRow.messageStatus != messageStatus) {
                        changedValues.put("msg_status", messageStatus);
                    }

                    // Written every time a message is found, replacing the date copied from the
                    // native thread row with the newest message's timestamp in milliseconds.
                    changedValues.put("date", messageTimestamp);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Resolves a row's recipient id to an address through the helper. A null row, empty ids or ids
     * that are not one number (such as "3 7" for two recipients) all give null.
     */
    private String loadThreadRowAddress(XMSBaseThreadRow row) {
        long recipientId;

        if (row == null) {
            if (logger.isActivated()) {
                logger.warn("Couldn't load address from thread row. Row not found.");
            }
            return null;
        }

        if (StringUtils.isEmpty(row.recipientIds)) {
            if (logger.isActivated()) {
                logger.warn("Couldn't load address from thread row. Recipients not found.");
            }
            return null;
        }

        try {
            recipientId = Long.valueOf(row.recipientIds);
            return MmsSmsThreads.Helper.getRecipient(contentResolver, recipientId);
        } catch (NumberFormatException e) {
            if (logger.isActivated()) {
                logger.error("Invalid recipient id", e);
            }
        }

        return null;
    }

    /**
     * Re-reads the installed flag and returns whether it flipped. Where XMS is unsupported the
     * flag keeps its previous value and the result is false.
     */
    private boolean updateMobileBoxProInstalledState() {
        if (logger.isActivated()) {
            logger.debug("Updating MobileBox Pro installed state");
        }

        boolean oldState = mMobileBoxProInstalled;

        if (DeviceUtils.isXmsSupported()) {
            mMobileBoxProInstalled = DtagMobilBoxUtils.isDtMobilboxProInstalled(context.getApplicationContext());
        }

        if (oldState != mMobileBoxProInstalled) {
            return true;
        }

        return false;
    }

    /**
     * Schedules a check only when no observer is registered, because a registered observer already
     * triggers one on every change.
     */
    public void checkForUpdate() {
        if (!xmsNativeThreadsObserverIsRegistered) {
            doSynchronize();
        }
    }

    /**
     * Posts an immediate sync only when the installed flag has flipped since it was last read.
     * Otherwise it does nothing.
     */
    public synchronized void checkXmsDatabaseSynchronization() {
        if (logger.isActivated()) {
            logger.debug("Checking XMS database synchronization ");
        }

        if (updateMobileBoxProInstalledState()) {
            if (logger.isActivated()) {
                logger.debug("XMS database synchronization needed, so will be performed");
            }
            sync();
        }
    }

    /**
     * Logs both thread tables once per process, on a new thread, and only when READ_SMS is
     * granted. Native rows whose recipient id does not parse, or is missing from the canonical
     * map, are logged as having no address.
     */
    void dumpThreads() {
        if (!isDumperExecuted && AppUtils.hasPermissions(context, Manifest.permission.READ_SMS)) {
            // Set before the thread starts, so a second caller skips even while the first dump is
            // still running.
            isDumperExecuted = true;
            new Thread() {
                @Override
                public void run() {
                    Cursor nativeCursor =
                            contentResolver.query(Telephony.Threads.CONTENT_URI.buildUpon()
                                            .appendQueryParameter("simple", "true")
                                            .appendQueryParameter("thread_type", "0")
                                            .build(),
                                    DEFAULT_NATIVE_THREADS_PROJECTION, "message_count>0", null, "_id ASC");

                    if (nativeCursor != null) {
                        HashMap<Long, String> canonicalAddresses = getCanonicalNames();
                        while (nativeCursor.moveToNext()) {
                            long currentId = nativeCursor.getLong(DEFAULT_NATIVE_THREADS_PROJECTION_COL_ID);
                            String rawRecipientId = nativeCursor.getString(DEFAULT_NATIVE_THREADS_PROJECTION_COL_RECIPIENT_IDS);
                            Long recipientID = null;
                            try {
                                recipientID = Long.valueOf(rawRecipientId);
                            } catch (NumberFormatException e) {
                                logger.warn("Error parsing recipient IDs", e);
                            }
                            if (canonicalAddresses != null && recipientID != null && canonicalAddresses.containsKey(recipientID)) {
                                logger.debug("Native XMS thread row with id " + currentId + " has address " + canonicalAddresses.get(recipientID));
                            } else {
                                logger.warn("Native XMS thread row " + currentId + " has no address assigned!");
                            }
                        }
                        nativeCursor.close();
                    } else {
                        logger.warn("Native cursor is null!");
                    }

                    Cursor internalCursor = MmsSmsThreads.Threads.query(contentResolver, MmsSmsThreads.Threads.DEFAULT_PROJECTION, null, "_id ASC");

                    if (internalCursor != null) {
                        while (internalCursor.moveToNext()) {
                            long currentId = internalCursor.getLong(0);
                            // Index 11 is the internal address column, the same position
                            // fromInternalCursor reads.
                            String address = internalCursor.getString(11);
                            logger.debug("Internal XMS thread row with id " + currentId + " has address " + address);
                        }

                        internalCursor.close();
                    } else {
                        logger.warn("Internal cursor is null");
                    }
                }

            }.start();
        }
    }

    /**
     * Invalidate the cache used for contact address lookups in Mms-Sms helper.
     *
     * @param reload force immediate cache reload
     */
    public void invalidateContactLookup(boolean reload) {
        if (logger.isActivated()) {
            logger.debug("Invalidate mms-sms addresses lookup. {reload: " + reload + "}");
        }

        MmsSmsThreads.Helper.invalidateContactLookup(reload);
    }

    /**
     * Starts observation only on supported devices that hold READ_SMS. A new executor is created
     * on each call, but the observer is registered only once.
     */
    public void startXMSMonitoring() {
        if (!DeviceUtils.isXmsSupported()) {
            if (logger.isActivated()) {
                logger.info("XMS monitoring ignored. Sim-Less device");
            }
            return;
        }

        if (!AppUtils.hasPermissions(context, Manifest.permission.READ_SMS)) {
            logger.debug("App does not have READ_SMS permission. XMS monitoring ignored");
            return;
        }

        if (logger.isActivated()) {
            logger.info("Start XMS monitoring");
        }

        cleanupExecutor = Executors.newSingleThreadExecutor();

        if (!xmsNativeThreadsObserverIsRegistered) {
            // Handler() binds to the calling thread's looper, so observer callbacks arrive on that
            // thread, and it must have a looper.
            xmsNativeThreadsObserver = new XMSNativeThreadsObserver(new Handler());

            xmsNativeThreadsCursor =
                    contentResolver.query(Telephony.Threads.CONTENT_URI.buildUpon()
                            .appendQueryParameter("simple", "true")
                            .appendQueryParameter("thread_type", "0")
                            .build(),
                            DEFAULT_NATIVE_THREADS_PROJECTION, "message_count>0", null, null);

            if (xmsNativeThreadsCursor != null) {
                // If the query returns null, no observer is registered and checkForUpdate remains
                // the way to trigger checks.
                xmsNativeThreadsCursor.registerContentObserver(xmsNativeThreadsObserver);
                xmsNativeThreadsObserverIsRegistered = true;
                logger.debug("ContentObserver registered sucessfully");
            } else {
                logger.warn("Native SMS threads content server could not be registered!");
            }

            // Clears helper caches and schedules a first check, so the internal table catches up
            // with changes made while monitoring was off.
            MmsSmsThreads.Helper.invalidate();
            doSynchronize();
        }
    }

    public void stopXMSMonitoring() {
        if (logger.isActivated()) {
            logger.info("Stop XMS monitoring");
        }

        // Drops any pending debounced check first, so none starts after teardown.
        checkHandler.removeMessages(CHECK_MESSAGE);

        if (xmsNativeThreadsObserverIsRegistered) {
            xmsNativeThreadsCursor.unregisterContentObserver(xmsNativeThreadsObserver);
            xmsNativeThreadsObserverIsRegistered = false;

            // Closed after unregistering and then nulled, so the next start queries a fresh
            // cursor.
            xmsNativeThreadsCursor.close();
            xmsNativeThreadsCursor = null;
        }

        if (cleanupExecutor != null) {
            // After shutdown, handleMessage ignores checks. A pass already running on the executor
            // still finishes.
            cleanupExecutor.shutdown();
        }
    }

    /**
     * Posts a check with no delay, bypassing the debounce. It still runs only while the executor
     * is active.
     */
    public void sync() {
        checkHandler.sendEmptyMessage(CHECK_MESSAGE);
    }

    /**
     * Runs on the main looper and only decides whether to start a synchronization; the work itself
     * runs on the executor thread. The check lock guards the two flags that pass requests from the
     * main thread to a running loop.
     */
    class CheckHandler extends Handler {
        final Object check = new Object();
        boolean isCleanupNeeded;
        boolean isCleanupRunning;

        CheckHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Inserts one native thread unless it is ignored. It returns 1 for an insert and 0
         * otherwise, so callers can count writes.
         */
        private int addToXMSInternalThreads(XMSNativeThreadRow nativeThreadRow) {
            Pair<Boolean, String> pair = ignoreXMSThread(nativeThreadRow);
            boolean ignore = pair.first;

            if (ignore) {
                return 0;
            }

            ContentValues changedValues = loadChangedContentValues(nativeThreadRow, pair.second, null);

            if (changedValues.size() > 0) {
                if (logger.isActivated()) {
                    logger.debug("Add into XMS internal threads database - changedValues: " + changedValues);
                }
                MmsSmsThreads.Threads.insert(contentResolver, changedValues);
                return 1;
            }
            return 0;
        }

        /**
         * Used when the internal table is empty. Inserts every native thread and sends one change
         * notification if at least one row went in.
         */
        private void copyAllXMSNativeThreadsToInternalDatabase(HashMap<Long, XMSNativeThreadRow> nativeThreadRows) {
            int numberOfRowsAdded = 0;

            if (logger.isActivated()) {
                logger.debug("Copy all XMS native threads to internal database");
            }

            if (nativeThreadRows != null && nativeThreadRows.size() > 0) {
                for (XMSNativeThreadRow nativeThreadRow : nativeThreadRows.values()) {
                    numberOfRowsAdded += addToXMSInternalThreads(nativeThreadRow);
                }

                if (numberOfRowsAdded > 0) {
                    handleXMSThreadsDatabaseHasChangedNotification();
                }
            }
        }

        /**
         * Reads the ten native projection columns. The address stays null here and is set by
         * loadFromNativeCursor.
         */
        private XMSNativeThreadRow fromNativeCursor(Cursor cursor) {
            XMSNativeThreadRow iter = new XMSNativeThreadRow();

            iter.threadId = cursor.getLong(DEFAULT_NATIVE_THREADS_PROJECTION_COL_ID);
            iter.date = cursor.getLong(DEFAULT_NATIVE_THREADS_PROJECTION_COL_DATE);
            iter.recipientIds = cursor.getString(DEFAULT_NATIVE_THREADS_PROJECTION_COL_RECIPIENT_IDS);
            iter.messageCount = cursor.getInt(DEFAULT_NATIVE_THREADS_PROJECTION_COL_MESSAGE_COUNT);
            iter.read = cursor.getInt(DEFAULT_NATIVE_THREADS_PROJECTION_COL_READ);
            iter.snippet = cursor.getString(DEFAULT_NATIVE_THREADS_PROJECTION_COL_SNIPPET);
            iter.snippetCharset = cursor.getInt(DEFAULT_NATIVE_THREADS_PROJECTION_COL_SNIPPET_CHARSET);
            iter.type = cursor.getInt(DEFAULT_NATIVE_THREADS_PROJECTION_COL_TYPE);
            iter.error = cursor.getInt(DEFAULT_NATIVE_THREADS_PROJECTION_COL_ERROR);
            iter.hasAttachment = cursor.getInt(DEFAULT_NATIVE_THREADS_PROJECTION_COL_HAS_ATTACHMENT);

            return iter;
        }

        /**
         * Notifies observers of the rich messaging threads URI and clears helper caches, so later
         * lookups read fresh data.
         */
        private void handleXMSThreadsDatabaseHasChangedNotification() {
            if (logger.isActivated()) {
                logger.debug("Broadcast intent to notify that the XMS threads database has changed");
            }

            contentResolver.notifyChange(RichMessagingThreads.CONTENT_URI, null);
            MmsSmsThreads.Helper.invalidate();
        }

        /**
         * Resolves the row's address and asks the contact check whether to skip the thread. The
         * address is returned with the answer so callers reuse it instead of resolving it again.
         */
        private Pair<Boolean, String> ignoreXMSThread(XMSBaseThreadRow row) {
            String address = loadThreadRowAddress(row);

            boolean ignore = DtagMobilBoxUtils.isDtMobilboxProContact(AndroidFactory.getApplicationContext(), address);

            if (logger.isActivated()) {
                logger.debug("Check if address '" + address + "' is to be ignored: " + ignore);
            }

            return new Pair<>(ignore, address);
        }

        /**
         * Builds an id-to-row map of the internal table. If two rows share an id, the later one
         * wins.
         */
        private HashMap<Long, XMSThreadRow> loadFromInternalCursor(@NonNull Cursor internalThreadsCursor) {
            if (logger.isActivated()) {
                logger.debug("Load from internal cursor");
            }

            HashMap<Long, XMSThreadRow> internal = new HashMap<Long, XMSThreadRow>(internalThreadsCursor.getCount());

            while (internalThreadsCursor.moveToNext()) {
                XMSThreadRow internalItem = fromInternalCursor(internalThreadsCursor);
                internal.put(internalItem.threadId, internalItem);
            }

            return internal;
        }

        /**
         * Builds an id-to-row map from the native cursor and attaches the canonical address where
         * the recipient id parses and is known. Rows without a resolvable address are kept with a
         * null address.
         */
        private HashMap<Long, XMSNativeThreadRow> loadFromNativeCursor(@NonNull Cursor nativeThreadsCursor) {
            if (logger.isActivated()) {
                logger.debug("Load from native cursor");
            }

            HashMap<Long, String> canonicalAddresses = getCanonicalNames();

            HashMap<Long, XMSNativeThreadRow> nativeItems = new HashMap<Long, XMSNativeThreadRow>(nativeThreadsCursor.getCount());

            while (nativeThreadsCursor.moveToNext()) {
                XMSNativeThreadRow item = fromNativeCursor(nativeThreadsCursor);
                try {
                    long recipientID = Long.valueOf(item.recipientIds);
                    if (canonicalAddresses != null && canonicalAddresses.containsKey(recipientID)) {
                        item.address = canonicalAddresses.get(recipientID);
                    }
                } catch (NumberFormatException e) {
                    logger.warn("Failed to parse recipient for native thread " + item.recipientIds, e);
                }
                nativeItems.put(item.threadId, item);
            }

            return nativeItems;
        }

        /**
         * Loads both tables into maps, then reconciles them. When the native query yields no
         * cursor, both maps stay null and reconciliation clears the internal table.
         */
        final void performXMSDatabaseSynchronization() {
            Cursor nativeThreadsCursor = null;
            Cursor internalThreadsCursor = null;
            HashMap<Long, XMSNativeThreadRow> nativeItems = null;
            HashMap<Long, XMSThreadRow> internal = null;

            nativeThreadsCursor = contentResolver.query(Telephony.Threads.CONTENT_URI.buildUpon()
                            .appendQueryParameter("simple", "true")
                            .appendQueryParameter("thread_type", "0")
                            .build(),
                    DEFAULT_NATIVE_THREADS_PROJECTION, "message_count>0", null, "_id ASC");

            if (nativeThreadsCursor != null) {
                try {
                    nativeItems = loadFromNativeCursor(nativeThreadsCursor);

                    // Queried only after the native rows are loaded. The finally block closes both
                    // cursors even if loading throws.
                    internalThreadsCursor = MmsSmsThreads.Threads.query(contentResolver, MmsSmsThreads.Threads.DEFAULT_PROJECTION, null, "_id ASC");

                    if (internalThreadsCursor != null) {
                        internal = loadFromInternalCursor(internalThreadsCursor);
                    }
                } finally {
                    nativeThreadsCursor.close();
                    if (internalThreadsCursor != null) {
                        internalThreadsCursor.close();
                    }
                }
            }

            performXMSSynchronization(nativeItems, internal);
        }

        /**
         * Reconciles by set difference on row equality, meaning id plus address. With native ids
         * {1,2,3} and internal ids {2,3,4} and matching addresses, 4 is removed, 1 is added, and 2
         * and 3 are diffed; one notification follows if any step wrote a row.
         */
        private void performXMSSynchronization(HashMap<Long, XMSNativeThreadRow> nativeItems, HashMap<Long, XMSThreadRow> internal) {
            boolean isDatabaseUpdated = false;

            // An empty or missing native side clears every internal row.
            if (nativeItems == null || nativeItems.size() == 0) {
                logger.debug("Not possible to jump to first position of XMS native cursor.");
                deleteAllXMSInternalThreadsData();
                return;
            }

            // With nothing stored yet, every native thread is inserted.
            if (internal == null || internal.size() == 0) {
                logger.debug("Not possible to jump to first position of XMS internal cursor.");
                copyAllXMSNativeThreadsToInternalDatabase(nativeItems);
                return;
            }

            // Process unused items
            HashSet<XMSBaseThreadRow> filter = new HashSet<XMSBaseThreadRow>(internal.values());
            // Leaves internal rows that have no equal native row, including rows whose address now
            // differs.
            filter.removeAll(nativeItems.values());
            for (XMSBaseThreadRow item : filter) {
                logger.debug("Internal thread " + item.threadId + " is no longer used.");
                isDatabaseUpdated |= removeFromXMSInternalThreads(item.threadId) > 0;
            }

            // Process new items
            filter = new HashSet<XMSBaseThreadRow>(nativeItems.values());
            // Leaves native rows that have no equal internal row. A thread whose address changed
            // was deleted just above and is re-inserted here.
            filter.removeAll(internal.values());
            for (XMSBaseThreadRow item : filter) {
                logger.debug("New native thread " + item.threadId + " found.");
                isDatabaseUpdated |= addToXMSInternalThreads((XMSNativeThreadRow) item) > 0;
            }

            // Process remaining items
            filter = new HashSet<XMSBaseThreadRow>(nativeItems.values());
            // Leaves rows equal on both sides. Both maps are then read by id so the native and
            // internal objects can be diffed.
            filter.retainAll(internal.values());
            for (XMSBaseThreadRow item : filter) {
                isDatabaseUpdated |= updateToXMSInternalThreads(nativeItems.get(item.threadId), internal.get(item.threadId)) > 0;
            }

            if (isDatabaseUpdated) {
                handleXMSThreadsDatabaseHasChangedNotification();
            }
        }

        private int removeFromXMSInternalThreads(long threadId) {
            if (logger.isActivated()) {
                logger.debug("Remove from XMS internal threads database - threadId: " + threadId);
            }

            // Returns the number of deleted rows, 0 when the id is not stored.
            return MmsSmsThreads.Threads.delete(contentResolver, "_id=?", new String[] {String.valueOf(threadId)});
        }

        /**
         * An ignored thread is deleted from the internal table instead of updated. Otherwise only
         * the differing columns are written, and the count of updated rows is returned.
         */
        private int updateToXMSInternalThreads(XMSNativeThreadRow nativeThreadRow, XMSThreadRow internalThreadRow) {
            Pair<Boolean, String> pair = ignoreXMSThread(nativeThreadRow);

            if (pair.first) {
                return removeFromXMSInternalThreads(internalThreadRow.threadId);
            }

            ContentValues changedValues = loadChangedContentValues(nativeThreadRow, pair.second, internalThreadRow);

            if (changedValues.size() > 0) {
                if (logger.isActivated()) {
                    logger.debug("Update XMS internal threads row " + internalThreadRow + " from " + nativeThreadRow + " - changedValues: " + changedValues);
                }

                return MmsSmsThreads.Threads.update(contentResolver, changedValues, "_id=?", new String[] {"" + nativeThreadRow.threadId});
            }
            return 0;
        }

        /**
         * A null selection deletes every row. The notification is sent only when something was
         * deleted.
         */
        void deleteAllXMSInternalThreadsData() {
            if (logger.isActivated()) {
                logger.debug("Delete all XMS internal threads data.");
            }

            int result = MmsSmsThreads.Threads.delete(contentResolver, null, null);

            if (result > 0) {
                handleXMSThreadsDatabaseHasChangedNotification();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops checks that arrive before startXMSMonitoring or after stopXMSMonitoring.
            if (cleanupExecutor == null || cleanupExecutor.isShutdown()) {
                return;
            }

            switch (msg.what) {
                case CHECK_MESSAGE:
                    if (logger.isActivated()) {
                        logger.debug("Minimum check period elapsed, notify the listeners that a change occured in the XMS database");
                    }
                    boolean submit = false;
                    // While a pass is running, the request is recorded for that loop instead of
                    // queuing a second task.
                    synchronized (check) {
                        if (isCleanupRunning) {
                            isCleanupNeeded = true;
                        } else {
                            submit = true;
                        }
                    }

                    if (submit) {
                        cleanupExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                // The loop repeats while requests arrive mid-pass. A check posted
                                // during a pass sets isCleanupNeeded, so one more pass runs, and
                                // several such requests still cause only one extra pass.
                                isCleanupRunning = true;
                                while (true) {
                                    isCleanupNeeded = false;
                                    performXMSDatabaseSynchronization();
                                    // The flag test and the clearing of isCleanupRunning share the
                                    // lock the main thread uses. A new request therefore either
                                    // finds the flag set and is picked up by this loop, or finds
                                    // it cleared and submits a new task.
                                    synchronized (check) {
                                        if (!isCleanupNeeded) {
                                            isCleanupRunning = false;
                                            return;
                                        }
                                    }
                                }
                            }
                        });
                    }
                    break;
                default:
            }
        }
    }
}
