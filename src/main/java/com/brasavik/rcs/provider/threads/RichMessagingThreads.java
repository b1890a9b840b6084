package com.brasavik.rcs.provider.threads;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.brasavik.rcs.utils.StringUtils;

/**
 * Rich messaging threads: one row per conversation with its latest message and unread count, kept
 * in the messaging_threads table from the messages of the messaging table. th_type is 1 for a
 * one-to-one chat (th_id: the contact), 2 for a group chat (th_id: the chat ID), 3 for the
 * spam box of a contact (th_id: the contact) and 4 for a broadcast (th_id: its recipients,
 * separated by ',').
 */
public class RichMessagingThreads {

    /**
     * Threads of the messaging history
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + RichMessagingThreadsProvider.AUTHORITY + "/threads");

    public static final int THREAD_TYPE_SINGLE = 1;
    public static final int THREAD_TYPE_GROUP = 2;
    public static final int THREAD_TYPE_SPAM = 3;
    public static final int THREAD_TYPE_BROADCAST = 4;

    /**
     * Columns of a thread
     */
    public static final String[] DEFAULT_PROJECTION = new String[] {"_id", "th_id", "th_type", "th_subject",
            "th_closed", "th_unread_count", "th_muted", "msg_id", "msg_mime_type", "msg_date", "msg_type",
            "msg_status", "msg_data", "msg_from"};

    /**
     * Message types of one-to-one chats that a thread shows
     */
    private static final String SINGLE_TYPES = StringUtils.join(new int[] {
            EventLogData.TYPE_INCOMING_CHAT_MESSAGE, EventLogData.TYPE_OUTGOING_CHAT_MESSAGE,
            EventLogData.TYPE_INCOMING_FILE_TRANSFER, EventLogData.TYPE_OUTGOING_FILE_TRANSFER,
            EventLogData.TYPE_INCOMING_GEOLOC, EventLogData.TYPE_OUTGOING_GEOLOC,
            EventLogData.TYPE_INCOMING_STICKER_TRANSFER, EventLogData.TYPE_OUTGOING_STICKER_TRANSFER,
            EventLogData.TYPE_INCOMING_VCARD_TRANSFER, EventLogData.TYPE_OUTGOING_VCARD_TRANSFER,
            EventLogData.TYPE_INCOMING_STANDALONE_MESSAGE, EventLogData.TYPE_OUTGOING_STANDALONE_MESSAGE,
            EventLogData.TYPE_INCOMING_STANDALONE_MULTIMEDIA, EventLogData.TYPE_OUTGOING_STANDALONE_MULTIMEDIA}, ",");

    /**
     * Incoming message types, counted as unread while new
     */
    private static final String INCOMING_TYPES = StringUtils.join(new int[] {
            EventLogData.TYPE_INCOMING_CHAT_MESSAGE, EventLogData.TYPE_INCOMING_GROUP_CHAT_MESSAGE,
            EventLogData.TYPE_INCOMING_FILE_TRANSFER, EventLogData.TYPE_INCOMING_GROUP_FILE_TRANSFER,
            EventLogData.TYPE_INCOMING_GEOLOC, EventLogData.TYPE_INCOMING_GROUP_GEOLOC,
            EventLogData.TYPE_INCOMING_STICKER_TRANSFER, EventLogData.TYPE_INCOMING_GROUP_STICKER_TRANSFER,
            EventLogData.TYPE_INCOMING_VCARD_TRANSFER, EventLogData.TYPE_INCOMING_GROUP_VCARD_TRANSFER,
            EventLogData.TYPE_INCOMING_STANDALONE_MESSAGE, EventLogData.TYPE_INCOMING_STANDALONE_MULTIMEDIA}, ",");

    /**
     * Convergent threads: the threads with the SMS and MMS conversations
     */
    public static class Convergent {
        public static final Uri CONTENT_URI = Uri.parse("content://" + RichMessagingThreadsProvider.AUTHORITY
                + "/threads/converged");
    }

    /**
     * Extra information of a thread: mute state, one to many method and draft
     */
    public static class ThreadExtraInfo {

        public static final Uri CONTENT_URI = Uri.parse("content://" + RichMessagingThreadsProvider.AUTHORITY
                + "/threads/extra_info");

        private static ContentResolver getContentResolver() {
            return AndroidFactory.getApplicationContext().getContentResolver();
        }

        /**
         * Writes values of the thread's row, adding the row when there is none
         */
        private static void write(String thId, ContentValues values) {
            ContentResolver cr = getContentResolver();
            if (cr.update(CONTENT_URI, values, "th_id = ?", new String[] {thId}) == 0) {
                values.put("th_id", thId);
                cr.insert(CONTENT_URI, values);
            }
        }

        /**
         * Reads a value of the thread's row
         *
         * @return Value, or null when there is no row or no value
         */
        private static String read(String thId, String column) {
            Cursor c = getContentResolver().query(CONTENT_URI, new String[] {column}, "th_id = ?",
                    new String[] {thId}, null);
            if (c == null) {
                return null;
            }
            try {
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        }

        /**
         * Mutes the thread with no end
         */
        public static void mute(String thId) {
            ContentValues values = new ContentValues();
            values.put("mute", 1);
            values.putNull("mute_expire_date");
            write(thId, values);
        }

        /**
         * Mutes the thread for a while
         *
         * @param timeoutMs Duration in milliseconds
         */
        public static void mute(String thId, long timeoutMs) {
            ContentValues values = new ContentValues();
            values.put("mute", 1);
            values.put("mute_expire_date", System.currentTimeMillis() + timeoutMs);
            write(thId, values);
        }

        public static void unmute(String thId) {
            ContentValues values = new ContentValues();
            values.put("mute", 0);
            values.putNull("mute_expire_date");
            write(thId, values);
        }

        /**
         * @return Method of one to many messages, 0 when none is set
         */
        public static int getMethod(String thId) {
            String method = read(thId, "method");
            try {
                return Integer.parseInt(method);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public static void updateMethod(String thId, int method) {
            ContentValues values = new ContentValues();
            values.put("method", method);
            write(thId, values);
        }

        public static String getDraft(String thId) {
            return read(thId, "draft");
        }

        public static void updateDraft(String thId, String draft) {
            ContentValues values = new ContentValues();
            values.put("draft", draft);
            write(thId, values);
        }

        public static void removeDraft(String thId) {
            ContentValues values = new ContentValues();
            values.putNull("draft");
            getContentResolver().update(CONTENT_URI, values, "th_id = ?", new String[] {thId});
        }
    }

    // ---------------------------------------------------------------------------
    // Threads
    // ---------------------------------------------------------------------------

    /**
     * Deletes a thread
     *
     * @param cr Content resolver
     * @param thId Thread ID
     * @param type Thread type, or null for any
     * @return Number of threads deleted
     */
    public static int deleteThread(ContentResolver cr, String thId, Integer type) {
        if (type == null) {
            return cr.delete(CONTENT_URI, "th_id = ?", new String[] {thId});
        }
        return cr.delete(CONTENT_URI, "th_id = ? AND th_type = ?", new String[] {thId, String.valueOf(type)});
    }

    /**
     * Updates the one-to-one thread of a contact from its messages that aren't spam
     */
    public static void updateSingleChatThread(ContentResolver cr, String contact) {
        updateThread(cr, contact, THREAD_TYPE_SINGLE, null,
                "chat_id = ? AND is_spam = 0 AND type IN (" + SINGLE_TYPES + ")", new String[] {contact});
    }

    /**
     * Updates the spam box thread of a contact from its spam messages
     */
    public static void updateSpamBoxThread(ContentResolver cr, String contact) {
        updateThread(cr, contact, THREAD_TYPE_SPAM, null,
                "chat_id = ? AND is_spam = 1 AND type IN (" + SINGLE_TYPES + ")", new String[] {contact});
    }

    /**
     * Updates the thread of a group chat from its messages
     *
     * @param subject Subject of the group chat
     */
    public static void updateGroupChatThread(ContentResolver cr, String chatId, String subject) {
        updateThread(cr, chatId, THREAD_TYPE_GROUP, subject, "chat_id = ?", new String[] {chatId});
    }

    /**
     * Updates the thread of a broadcast from the messages it kept
     */
    public static void updateBroadcastThread(ContentResolver cr, String chatId) {
        updateThread(cr, chatId, THREAD_TYPE_BROADCAST, null, "chat_id = ?", new String[] {chatId});
    }

    /**
     * Writes the thread row from the latest message matching the selection; a thread left without
     * messages is deleted
     */
    private static void updateThread(ContentResolver cr, String thId, int thType, String subject,
            String selection, String[] selectionArgs) {
        Cursor c = cr.query(RichMessagingData.CONTENT_URI, new String[] {"message_id", "mime_type", "_date",
                "type", "status", "_data", "contact"}, selection, selectionArgs, "_date DESC, _id DESC");
        if (c == null) {
            return;
        }
        ContentValues values = new ContentValues();
        try {
            if (!c.moveToFirst()) {
                deleteThread(cr, thId, thType);
                return;
            }
            values.put("msg_id", c.getString(0));
            values.put("msg_mime_type", c.getString(1));
            values.put("msg_date", c.getLong(2));
            values.put("msg_type", c.getInt(3));
            values.put("msg_status", c.getInt(4));
            values.put("msg_data", c.getString(5));
            values.put("msg_from", c.getString(6));
        } finally {
            c.close();
        }
        values.put("th_unread_count", countUnread(cr, selection, selectionArgs));
        if (thType == THREAD_TYPE_GROUP) {
            values.put("th_subject", subject);
            values.put("th_closed", isGroupChatClosed(cr, thId) ? 1 : 0);
        }
        String[] where = new String[] {thId, String.valueOf(thType)};
        if (cr.update(CONTENT_URI, values, "th_id = ? AND th_type = ?", where) == 0) {
            values.put("th_id", thId);
            values.put("th_type", thType);
            cr.insert(CONTENT_URI, values);
        }
    }

    private static int countUnread(ContentResolver cr, String selection, String[] selectionArgs) {
        Cursor c = cr.query(RichMessagingData.CONTENT_URI, new String[] {"_id"},
                "(" + selection + ") AND new = 1 AND type IN (" + INCOMING_TYPES + ")", selectionArgs, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Is the latest system message of the group chat its termination
     */
    private static boolean isGroupChatClosed(ContentResolver cr, String chatId) {
        Cursor c = cr.query(RichMessagingData.CONTENT_URI, new String[] {"status"},
                "chat_id = ? AND type = " + EventLogData.TYPE_GROUP_CHAT_SYSTEM_MESSAGE,
                new String[] {chatId}, "_date DESC, _id DESC");
        if (c == null) {
            return false;
        }
        try {
            if (!c.moveToFirst()) {
                return false;
            }
            int status = c.getInt(0);
            return status == EventLogData.STATUS_TERMINATED_BY_USER || status == EventLogData.STATUS_TERMINATED_BY_REMOTE;
        } finally {
            c.close();
        }
    }

    /**
     * Returns the message that started a group chat: column 1 its status (invited or initiated),
     * 3 its date and 4 the participants, separated by ','
     */
    public static Cursor getGroupChatInitiationCursor(ContentResolver cr, String chatId) {
        return cr.query(RichMessagingData.CONTENT_URI, new String[] {"_id", "status", "chat_id", "_date", "contact"},
                "chat_id = ? AND type = " + EventLogData.TYPE_GROUP_CHAT_SYSTEM_MESSAGE + " AND status IN ("
                        + EventLogData.EVENT_INVITED + "," + EventLogData.EVENT_INITIATED + ")",
                new String[] {chatId}, "_date ASC, _id ASC");
    }

    private static int getUnreadCount(ContentResolver cr, String selection, String[] selectionArgs) {
        Cursor c = cr.query(CONTENT_URI, new String[] {"th_unread_count"}, selection, selectionArgs, null);
        if (c == null) {
            return 0;
        }
        int count = 0;
        try {
            while (c.moveToNext()) {
                count += c.getInt(0);
            }
        } finally {
            c.close();
        }
        return count;
    }

    /**
     * Returns the number of unread messages of every thread but the spam boxes
     */
    public static int getThreadUnreadCount(ContentResolver cr) {
        return getUnreadCount(cr, null, null);
    }

    public static int getSingleThreadUnreadCount(ContentResolver cr, String contact) {
        return getUnreadCount(cr, "th_id = ? AND th_type = " + THREAD_TYPE_SINGLE, new String[] {contact});
    }

    public static int getGroupThreadUnreadCount(ContentResolver cr, String chatId) {
        return getUnreadCount(cr, "th_id = ? AND th_type = " + THREAD_TYPE_GROUP, new String[] {chatId});
    }

    /**
     * Is the group chat closed
     */
    public static boolean isThreadClosed(String chatId) {
        Cursor c = AndroidFactory.getApplicationContext().getContentResolver().query(CONTENT_URI,
                new String[] {"th_closed"}, "th_id = ?", new String[] {chatId}, null);
        if (c == null) {
            return false;
        }
        try {
            return c.moveToFirst() && c.getInt(0) == 1;
        } finally {
            c.close();
        }
    }

    /**
     * Is the thread muted now
     */
    public static boolean isThreadMuted(String thId) {
        Cursor c = AndroidFactory.getApplicationContext().getContentResolver().query(ThreadExtraInfo.CONTENT_URI,
                new String[] {"mute", "mute_expire_date"}, "th_id = ?", new String[] {thId}, null);
        if (c == null) {
            return false;
        }
        try {
            if (!c.moveToFirst() || c.getInt(0) != 1) {
                return false;
            }
            return c.isNull(1) || c.getLong(1) > System.currentTimeMillis();
        } finally {
            c.close();
        }
    }
}
