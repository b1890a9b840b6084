package com.brasavik.rcs.provider.eventlogs;

import android.net.Uri;

public class EventLogData {
    /**
     * Root URI of the provider authority. The trailing slash lets a path be appended directly.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://"
            + EventLogProvider.AUTHORITY + "/");

    /**
     * _ID column name
     */
    public static final String KEY_EVENT_ROW_ID = "_id";

    /**
     * Event type column name
     */
    public static final String KEY_EVENT_TYPE = "type";

    /**
     * Event date column name
     */
    public static final String KEY_EVENT_DATE = "_date";

    /**
     * Event contact column name
     */
    public static final String KEY_EVENT_CONTACT = "contact";

    /**
     * Event data column name
     */
    public static final String KEY_EVENT_DATA = "_data";

    /**
     * Event data2 column name
     */
    public static final String KEY_EVENT_DATA_2 = "_data2";

    /**
     * Event name column id for history log entries
     */
    public static final String KEY_EVENT_NAME = "name";

    /**
     * Server date column name
     */
    public static final String KEY_EVENT_SERVER_DATE = "server_date";


    /**
     * Message-Id column name
     */
    public static final String KEY_EVENT_MESSAGE_ID = "message_id";

    /**
     * Chat-Id column name
     */
    public static final String KEY_EVENT_CHAT_ID = "chat_id";

    /**
     * IMDN delivered list column id for history log entries
     */
    public static final String KEY_IMDN_DELIVERED_LIST = "imdn_delivered";

    /**
     * Event record route column id for history log entries
     */
    public static final String KEY_EVENT_IMDN_RECORD_ROUTE = "imdn_record_route";


    /**
     * New flag column name
     */
    public static final String KEY_EVENT_NEW = "new";

    /**
     * Event size column (e.g. for file transfer)
     */
    public static final String KEY_EVENT_SIZE = "size";

    /**
     * Event total size column
     */
    public static final String KEY_EVENT_TOTAL_SIZE = "total_size";

    public static final String KEY_EVENT_MIMETYPE = "mime_type";

    /**
     * Holds MESSAGE_IS_NOT_SPAM (0) or MESSAGE_IS_SPAM (1).
     */
    public static final String KEY_EVENT_IS_SPAM = "is_spam";

    public static final int MESSAGE_IS_NOT_SPAM = 0;

    public static final int MESSAGE_IS_SPAM = 1;

    public static final String KEY_THUMBNAIL = "thumbnail";

    public static final String KEY_EVENT_STATUS = "status";

    public static final String KEY_EVENT_SESSION_ID = "session_id";

    /**
     * Event type "OUTGOING CHAT MESSAGE"
     */
    public static final int TYPE_OUTGOING_CHAT_MESSAGE = 1;

    /**
     * Event type "INCOMING CHAT MESSAGE"
     */
    public static final int TYPE_INCOMING_CHAT_MESSAGE = 0;

    /**
     * Event type "CHAT SYSTEM MESSAGE"
     */
    public static final int TYPE_CHAT_SYSTEM_MESSAGE = 2;

    /**
     * Event type "INCOMING GROUP CHAT MESSAGE"
     */
    public static final int TYPE_INCOMING_GROUP_CHAT_MESSAGE = 3;

    /**
     * Event type "OUTGOING GROUP CHAT MESSAGE"
     */
    public static final int TYPE_OUTGOING_GROUP_CHAT_MESSAGE = 4;

    /**
     * Event type "GROUP CHAT SYSTEM MESSAGE"
     */
    public static final int TYPE_GROUP_CHAT_SYSTEM_MESSAGE = 5;

    /**
     * Event type "INCOMING FILE TRANSFER"
     */
    public static final int TYPE_INCOMING_FILE_TRANSFER = 6;

    /**
     * Event type "OUTGOING FILE TRANSFER"
     */
    public static final int TYPE_OUTGOING_FILE_TRANSFER = 7;

    /**
     * Event type "INCOMING RICH CALL"
     */
    public static final int TYPE_INCOMING_RICH_CALL = 8;

    /**
     * Event type "OUTGOING RICH CALL"
     */
    public static final int TYPE_OUTGOING_RICH_CALL = 9;

    /**
     * Event type "INCOMING SMS"
     */
    public static final int TYPE_INCOMING_SMS = 10;

    /**
     * Event type "OUTGOING SMS"
     */
    public static final int TYPE_OUTGOING_SMS = 11;

    /**
     * Event type "JOINED CHAT"
     */
    public static final int EVENT_JOINED_CHAT = 12;

    /**
     * Event type "LEFT CHAT"
     */
    public static final int EVENT_LEFT_CHAT = 13;

    /**
     * Event type "INVITED"
     */
    public static final int EVENT_INVITED = 14;

    /**
     * Event type "INITIATED"
     */
    public static final int EVENT_INITIATED = 15;

    /**
     * Event type "DISCONNECT CHAT"
     */
    public static final int EVENT_DISCONNECT_CHAT = 16;

    /**
     * Event type "FAILED"
     */
    public static final int EVENT_FAILED = 17;

    /**
     * Event type "BUSY"
     */
    public static final int EVENT_BUSY = 18;

    /**
     * Event type "DECLINED"
     */
    public static final int EVENT_DECLINED = 19;

    /**
     * Event type "PENDING"
     */
    public static final int EVENT_PENDING = 20;

    /**
     * Event type "TYPE OUTGOING GEOLOC"
     */
    public static final int TYPE_OUTGOING_GEOLOC = 13;

    /**
     * Event type "TYPE INCOMING GEOLOC"
     */
    public static final int TYPE_INCOMING_GEOLOC = 12;

    /**
     * Event type "TYPE GROUP OUTGOING GEOLOC"
     */
    public static final int TYPE_OUTGOING_GROUP_GEOLOC = 15;

    /**
     * Event type "TYPE GROUP INCOMING GEOLOC"
     */
    public static final int TYPE_INCOMING_GROUP_GEOLOC = 14;
    /**
     * Event type "TYPE INCOMING IPCALL"
     */
    public static final int TYPE_INCOMING_IPCALL = 16;

    /**
     * Event type "TYPE OUTGOING IPCALL"
     */
    public static final int TYPE_OUTGOING_IPCALL = 17;
    /**
     * Event type "ADDED"
     */
    public static final int EVENT_ADDED = 25;

    /**
     * Event type "ADDED BY OTHER"
     */
    public static final int EVENT_ADDED_BY_OTHER = 26;

    /**
     * Status "TERMINATED BY USER"
     */
    public static final int STATUS_TERMINATED_BY_USER = 21;

    /**
     * Status "TERMINATED BY REMOTE"
     */
    public static final int STATUS_TERMINATED_BY_REMOTE = 22;

    /**
     * Status "CANCELED"
     */
    public static final int STATUS_CANCELED = 20;

    /**
     * Event type "TYPE INCOMING STICKER"
     */
    public static final int TYPE_INCOMING_STICKER_TRANSFER = 22;

    /**
     * Event type "TYPE OUTGOING STICKER"
     */
    public static final int TYPE_OUTGOING_STICKER_TRANSFER = 23;

    /**
     * Event type "TYPE INCOMING VCARD"
     */
    public static final int TYPE_INCOMING_VCARD_TRANSFER = 24;

    /**
     * Event type "TYPE OUTGOING VCARD"
     */
    public static final int TYPE_OUTGOING_VCARD_TRANSFER = 25;

    /**
     * Event type "TYPE GROUP INCOMING VCARD"
     */
    public static final int TYPE_INCOMING_GROUP_VCARD_TRANSFER = 26;

    /**
     * Event type "TYPE GROUP OUTGOING VCARD"
     */
    public static final int TYPE_OUTGOING_GROUP_VCARD_TRANSFER = 27;

    /**
     * Status "SENT AS SMS"
     */
    public static final int STATUS_SENT_AS_SMS = 23;

    /**
     * Status "DELIVERED AND STORED"
     */
    public static final int STATUS_DELIVERED_AND_STORED = 24;

    /**
     * Status "DISPLAYED AND REPORT REQUESTED"
     */
    public static final int STATUS_DISPLAYED_AND_REPORT_REQUESTED = 28;

    /**
     * Status "QUEUED"
     */
    public static final int STATUS_QUEUED = 29;

    /**
     * Status codes share numbers with type codes (STATUS_CANCELED and EVENT_PENDING are both 20),
     * so which set applies depends on the column read. Status values are not contiguous; there are
     * gaps between 11, 20 and 40.
     */
    public static final int STATUS_REPORT_REQUESTED = 10;

    public static final int STATUS_ALL_DISPLAYED = 9;

    public static final int STATUS_DISPLAYED = 8;

    public static final int STATUS_DELIVERED = 7;

    public static final int STATUS_MISSED = 6;

    public static final int STATUS_SENT = 4;

    public static final int STATUS_IN_PROGRESS = 3;

    public static final int STATUS_FAILED = 2;

    public static final int STATUS_TERMINATED = 1;

    public static final int STATUS_STARTED = 0;

    public static final int STATUS_REJECTED_BY_MAX_SIZE = 42;

    public static final int STATUS_RECEIVED = 5;

    public static final int STATUS_RECEIVED_BUT_NOT_DOWNLOADED = 43;

    public static final int STATUS_FAILED_PROCESSING = 44;

    public static final String KEY_REJECT_GC = "reject_gc";

    public static final int STATUS_ALL_DELIVERED = 11;

    public static final int STATUS_PAUSED = 40;

    /**
     * Call composer types pair up with odd values incoming and even values outgoing (107/108,
     * 109/110, 111/112), not in declaration order.
     */
    public static final int TYPE_INCOMING_CALL_COMPOSER = 107;
    public static final int TYPE_INCOMING_CALL_UNANSWERED = 109;
    public static final int TYPE_INCOMING_CALL_FILE = 111;
    public static final int TYPE_OUTGOING_CALL_COMPOSER = 108;
    public static final int TYPE_OUTGOING_CALL_UNANSWERED = 110;
    public static final int TYPE_OUTGOING_CALL_FILE = 112;

    public static final int TYPE_OUTGOING_BROADCAST = 113;
    public static final int TYPE_OUTGOING_BROADCAST_PART = 114;

    public static final int STATUS_SENT_AS_MMS = 31;

    public static final int STATUS_DRAFT = 30;

    public static final int TYPE_OUTGOING_SMS_QUEUED = 104;

    public static final int TYPE_INCOMING_MMS_PART = 105;

    public static final int TYPE_OUTGOING_MMS_PART = 106;

    public static final int TYPE_INCOMING_MMS = 102;

    public static final int TYPE_OUTGOING_MMS = 103;

    public static final int TYPE_INCOMING_GROUP_FILE_TRANSFER = 100;

    public static final int TYPE_OUTGOING_GROUP_FILE_TRANSFER = 101;

    public static final int TYPE_INCOMING_GROUP_STICKER_TRANSFER = 116;

    public static final int TYPE_OUTGOING_GROUP_STICKER_TRANSFER = 117;

    public static final int TYPE_INCOMING_STANDALONE_MESSAGE = 118;
    public static final int TYPE_OUTGOING_STANDALONE_MESSAGE = 119;
    public static final int TYPE_INCOMING_STANDALONE_MULTIMEDIA = 122;
    public static final int TYPE_OUTGOING_STANDALONE_MULTIMEDIA = 123;
    public static final int TYPE_INCOMING_GROUP_STANDALONE_MESSAGE = 120;
    public static final int TYPE_OUTGOING_GROUP_STANDALONE_MESSAGE = 121;
    public static final int TYPE_INCOMING_GROUP_STANDALONE_MULTIMEDIA = 124;
    public static final int TYPE_OUTGOING_GROUP_STANDALONE_MULTIMEDIA = 125;


    /**
     * Column positions in a cursor. They only hold for a projection that lists the columns in this
     * order, from _id at 0 up to index 14.
     */
    public static final int ID_COLUMN = 0;
    public static final int TYPE_COLUMN = 1;
    public static final int CHAT_SESSION_ID_COLUMN = 2;
    public static final int DATE_COLUMN = 3;
    public static final int CONTACT_COLUMN = 4;
    public static final int STATUS_COLUMN = 5;
    public static final int DATA_COLUMN = 6;
    public static final int MESSAGE_ID_COLUMN = 7;
    public static final int MIMETYPE_COLUMN = 8;
    public static final int NAME_COLUMN = 9;
    public static final int SIZE_COLUMN = 10;
    public static final int TOTAL_SIZE_COLUMN = 11;
    public static final int IS_SPAM_COLUMN = 12;
        public static final int CHAT_ID_COLUMN = 13;
    public static final int CHAT_REJOIN_ID_COLUMN = 14;

    /**
     * Group chat system events tied to one participant. These values overlap with other types: 12
     * and 13 with the one-to-one geoloc types, 16 and 17 with the IP call types, and 25 and 26
     * with vCard transfer types. A membership test on a type value therefore matches those as
     * well.
     */
    public static final int[] GROUP_CHAT_SINGLE_CONTACT_SYSTEM_EVENTS = {EVENT_JOINED_CHAT, EVENT_LEFT_CHAT,
            EVENT_DISCONNECT_CHAT, EVENT_FAILED, EVENT_BUSY, EVENT_DECLINED, EVENT_PENDING, EVENT_ADDED,
            EVENT_ADDED_BY_OTHER};

    /**
     * Same as the single contact list plus EVENT_INVITED and EVENT_INITIATED, which also equal the
     * group geoloc types 14 and 15.
     */
    public static final int[] GROUP_CHAT_ALL_CONTACTS_SYSTEM_EVENTS = {EVENT_JOINED_CHAT, EVENT_LEFT_CHAT,
            EVENT_INVITED, EVENT_INITIATED, EVENT_DISCONNECT_CHAT, EVENT_FAILED, EVENT_BUSY, EVENT_DECLINED,
            EVENT_PENDING, EVENT_ADDED, EVENT_ADDED_BY_OTHER};

    /**
     * Result codes of getChatType, used only inside this class.
     */
    private final static int GROUP_CHAT = 0;

    private final static int CHAT_ONE_TO_ONE = 1;

    private final static int BROADCAST = 2;

    /**
     * Maps an event type to GROUP_CHAT, BROADCAST or CHAT_ONE_TO_ONE. Several type values are
     * shared by two names: EVENT_INVITED and TYPE_INCOMING_GROUP_GEOLOC are both 14,
     * EVENT_INITIATED and TYPE_OUTGOING_GROUP_GEOLOC are both 15, and EVENT_ADDED_BY_OTHER and
     * TYPE_INCOMING_GROUP_VCARD_TRANSFER are both 26. Each case label therefore matches every name
     * with that value, and Java rejects a second label with the same value.
     */
    private static int getChatType(int type) {
        switch (type) {
            case EventLogData.TYPE_OUTGOING_GROUP_STICKER_TRANSFER:
            case EventLogData.TYPE_INCOMING_GROUP_STICKER_TRANSFER:
            case EventLogData.TYPE_INCOMING_GROUP_FILE_TRANSFER:
            case EventLogData.TYPE_OUTGOING_GROUP_FILE_TRANSFER:
            case EventLogData.TYPE_GROUP_CHAT_SYSTEM_MESSAGE:
            // Because 14 and 15 are also the group geoloc types, group geoloc events reach
            // GROUP_CHAT through these two labels. The one-to-one geoloc types (12 and 13) fall to
            // the default.
            case EventLogData.EVENT_INVITED:
            case EventLogData.EVENT_INITIATED:
            case EventLogData.TYPE_OUTGOING_GROUP_VCARD_TRANSFER:
            case EventLogData.TYPE_OUTGOING_GROUP_CHAT_MESSAGE:
            case EventLogData.TYPE_INCOMING_GROUP_VCARD_TRANSFER:
            case EventLogData.TYPE_INCOMING_GROUP_CHAT_MESSAGE:
                return GROUP_CHAT;
            // Only the broadcast itself is BROADCAST. TYPE_OUTGOING_BROADCAST_PART (114) falls to
            // the default.
            case EventLogData.TYPE_OUTGOING_BROADCAST:
                return BROADCAST;
            // Every value not listed above counts as one-to-one. This includes unknown values, 0
            // and the group standalone types (120, 121, 124, 125).
            default:
                return CHAT_ONE_TO_ONE;
        }
    }

    /**
     * getChatType returns exactly one of three values, so for any int exactly one of these three
     * predicates is true.
     */
    public static boolean isBroadcastEvent(int type) {
        return getChatType(type) == BROADCAST;
    }

    public static boolean isGroupChatEvent(int type) {
        return getChatType(type) == GROUP_CHAT;
    }

    public static boolean isSingleChatEvent(int type) {
        return getChatType(type) == CHAT_ONE_TO_ONE;
    }
}
