package com.brasavik.rcs.provider.messaging;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.content.StickerContent;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.brasavik.rcs.core.ims.service.im.chat.ChatSession;
import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.threads.RichMessagingThreads;
import com.brasavik.rcs.utils.IdGenerator;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rich messaging history: stores the messages, file transfers and group chat events of the chats
 * in the messaging table, and keeps the threads of the conversations up to date. One instance
 * serves the whole process.
 *
 * A one-to-one chat has the contact as chat ID; a group chat its contribution ID. Group chat
 * events are system messages (TYPE_GROUP_CHAT_SYSTEM_MESSAGE) whose contact column holds the
 * participants separated by ','.
 */
public class RichMessaging {

    private static RichMessaging instance = null;

    private final Logger logger = Logger.getLogger(getClass().getName());

    private final ContentResolver cr;

    private final Uri databaseUri = RichMessagingData.CONTENT_URI;

    /**
     * Separator of the participants of a group chat
     */
    private static final String SEPARATOR = ",";

    public static synchronized void createInstance(Context ctx) {
        if (instance == null) {
            instance = new RichMessaging(ctx);
        }
    }

    /**
     * @return Instance, or null before createInstance has run
     */
    public static RichMessaging getInstance() {
        return instance;
    }

    private RichMessaging(Context ctx) {
        cr = ctx.getContentResolver();
    }

    // ---------------------------------------------------------------------------
    // Participants
    // ---------------------------------------------------------------------------

    /**
     * Splits the participants stored with a group chat event, e.g. "+491,+492" gives both
     *
     * @param participants Participants separated by ','
     * @return Participants, empty for null or ""
     */
    public static String[] getParticipants(String participants) {
        if (TextUtils.isEmpty(participants)) {
            return new String[0];
        }
        return participants.split(SEPARATOR);
    }

    private static String joinParticipants(List<String> participants) {
        return participants == null ? "" : TextUtils.join(SEPARATOR, participants);
    }

    // ---------------------------------------------------------------------------
    // Rows
    // ---------------------------------------------------------------------------

    /**
     * Adds a row and updates the thread of its conversation
     */
    private Uri addEntry(ContentValues values, boolean isGroup) {
        if (!values.containsKey(EventLogData.KEY_EVENT_DATE)) {
            values.put(EventLogData.KEY_EVENT_DATE, System.currentTimeMillis());
        }
        Uri uri = cr.insert(databaseUri, values);
        if (logger.isActivated()) {
            logger.debug("Add history entry " + uri + ": type=" + values.getAsInteger(EventLogData.KEY_EVENT_TYPE)
                    + ", status=" + values.getAsInteger(EventLogData.KEY_EVENT_STATUS));
        }
        updateThread(values.getAsString(EventLogData.KEY_EVENT_CHAT_ID), isGroup);
        return uri;
    }

    /**
     * Updates the thread of a conversation from its messages; a group's subject is the one last
     * set in the group, else the one it started with
     */
    public void updateThread(String chatId, boolean isGroup) {
        if (chatId == null) {
            return;
        }
        if (isGroup) {
            GroupChatInfo info = getGroupChatInfo(chatId);
            GroupChatMetadata data = info != null ? info.getMetadata() : null;
            RichMessagingThreads.updateGroupChatThread(cr, chatId, data != null && !TextUtils.isEmpty(data.getSubject())
                    ? data.getSubject() : info != null ? info.getSubject() : null);
        } else {
            RichMessagingThreads.updateSingleChatThread(cr, chatId);
            RichMessagingThreads.updateSpamBoxThread(cr, chatId);
        }
    }

    /**
     * Updates the rows selected and the threads of their conversations
     *
     * @return Number of rows updated
     */
    private int updateEntries(ContentValues values, String selection, String[] selectionArgs) {
        List<Pair<String, Boolean>> chats = getChats(selection, selectionArgs);
        int count = cr.update(databaseUri, values, selection, selectionArgs);
        for (Pair<String, Boolean> chat : chats) {
            updateThread(chat.first, chat.second);
        }
        return count;
    }

    /**
     * Returns the conversations of the rows selected, with whether each is a group chat
     */
    private List<Pair<String, Boolean>> getChats(String selection, String[] selectionArgs) {
        Set<Pair<String, Boolean>> chats = new LinkedHashSet<>();
        Cursor c = cr.query(databaseUri, new String[] {EventLogData.KEY_EVENT_CHAT_ID, EventLogData.KEY_EVENT_TYPE},
                selection, selectionArgs, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    chats.add(new Pair<>(c.getString(0), EventLogData.isGroupChatEvent(c.getInt(1))));
                }
            } finally {
                c.close();
            }
        }
        return new ArrayList<>(chats);
    }

    private int updateMessageStatus(String msgId, int status) {
        ContentValues values = new ContentValues();
        values.put(EventLogData.KEY_EVENT_STATUS, status);
        return updateEntries(values, EventLogData.KEY_EVENT_MESSAGE_ID + " = ?", new String[] {msgId});
    }

    // ---------------------------------------------------------------------------
    // Chat messages
    // ---------------------------------------------------------------------------

    /**
     * Returns the message type of a chat message of the MIME type
     */
    private static int getChatMessageType(String mimeType, boolean incoming, boolean group) {
        if (ChatUtils.isGeolocMessage(mimeType)) {
            if (group) {
                return incoming ? EventLogData.TYPE_INCOMING_GROUP_GEOLOC : EventLogData.TYPE_OUTGOING_GROUP_GEOLOC;
            }
            return incoming ? EventLogData.TYPE_INCOMING_GEOLOC : EventLogData.TYPE_OUTGOING_GEOLOC;
        }
        if (group) {
            return incoming ? EventLogData.TYPE_INCOMING_GROUP_CHAT_MESSAGE : EventLogData.TYPE_OUTGOING_GROUP_CHAT_MESSAGE;
        }
        return incoming ? EventLogData.TYPE_INCOMING_CHAT_MESSAGE : EventLogData.TYPE_OUTGOING_CHAT_MESSAGE;
    }

    /**
     * Adds a chat message, once: a message already in the history is left as it is
     *
     * @return URI of the message, null when it was already there
     */
    public Uri addChatMessage(InstantMessage msg, String chatId, String sessionId, boolean incoming, boolean isGroup,
            int status) {
        if (msg.getMessageId() != null && getMessageInfo(msg.getMessageId()) != null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(EventLogData.KEY_EVENT_TYPE, getChatMessageType(msg.getMimeType(), incoming, isGroup));
        values.put(EventLogData.KEY_EVENT_STATUS, status);
        values.put(EventLogData.KEY_EVENT_MESSAGE_ID, msg.getMessageId());
        values.put(EventLogData.KEY_EVENT_CONTACT, SipUtils.extractNumberFromUri(msg.getRemote()));
        values.put(EventLogData.KEY_EVENT_CHAT_ID, chatId);
        values.put(RichMessagingData.KEY_CHAT_SESSION_ID, sessionId);
        values.put(EventLogData.KEY_EVENT_MIMETYPE, msg.getMimeType());
        values.put(EventLogData.KEY_EVENT_DATA, msg.getTextMessage());
        values.put(RichMessagingData.KEY_DISPLAY_NAME, msg.getDisplayName());
        values.put(EventLogData.KEY_EVENT_IS_SPAM, msg.isSpam() ? EventLogData.MESSAGE_IS_SPAM : EventLogData.MESSAGE_IS_NOT_SPAM);
        values.put(EventLogData.KEY_EVENT_NEW, incoming ? 1 : 0);
        if (msg.getServerDate() != null) {
            values.put(EventLogData.KEY_EVENT_SERVER_DATE, msg.getServerDate().getTime());
        }
        return addEntry(values, isGroup);
    }

    /**
     * Adds a message received in a chat session
     *
     * @param msg Message
     * @param session Chat session
     * @return URI of the message, null when it was already there
     */
    public Uri addIncomingChatMessage(InstantMessage msg, ChatSession session) {
        return addChatMessage(msg, session.getChatId(), session.getSessionID(), true, session.isGroupChat(),
                EventLogData.STATUS_RECEIVED);
    }

    /**
     * Adds the event that starts a group chat, with its participants and subject
     */
    private void addGroupChatStart(ChatSession session, int event) {
        ContentValues values = new ContentValues();
        values.put(EventLogData.KEY_EVENT_TYPE, EventLogData.TYPE_GROUP_CHAT_SYSTEM_MESSAGE);
        values.put(EventLogData.KEY_EVENT_STATUS, event);
        values.put(EventLogData.KEY_EVENT_CHAT_ID, session.getContributionID());
        values.put(RichMessagingData.KEY_CHAT_SESSION_ID, session.getSessionID());
        values.put(EventLogData.KEY_EVENT_CONTACT, joinParticipants(session.getParticipants().getList()));
        values.put(EventLogData.KEY_EVENT_DATA, session.getSubject());
        addEntry(values, true);
    }

    /**
     * Adds a chat session received: the invitation of a group chat, and the first message
     */
    public void addIncomingChatSession(ChatSession session) {
        if (session.isGroupChat()) {
            addGroupChatStart(session, EventLogData.EVENT_INVITED);
        }
        InstantMessage first = session.getFirstMessage();
        if (first != null) {
            addIncomingChatMessage(first, session);
        }
    }

    /**
     * Adds a chat session started: the start of a group chat, and the first message, being sent
     */
    public void addOutgoingChatSession(ChatSession session) {
        if (session.isGroupChat()) {
            addGroupChatStart(session, EventLogData.EVENT_INITIATED);
        }
        InstantMessage first = session.getFirstMessage();
        if (first != null) {
            addChatMessage(first, session.getChatId(), session.getSessionID(), false, session.isGroupChat(),
                    EventLogData.STATUS_IN_PROGRESS);
        }
    }

    /**
     * Adds a chat session the network created to carry a file received over HTTP
     */
    public void addIncomingChatSessionByFtHttp(ChatSession session) {
        if (session.isGroupChat()) {
            addGroupChatStart(session, EventLogData.EVENT_INVITED);
        }
    }

    /**
     * Adds a chat session created to carry a file sent over HTTP
     */
    public void addOutgoingChatSessionByFtHttp(ChatSession session) {
        if (session.isGroupChat()) {
            addGroupChatStart(session, EventLogData.EVENT_INITIATED);
        }
    }

    /**
     * Marks a message as sent in a chat session
     *
     * @return true when the message is in the history
     */
    public boolean markChatMessageAsSent(String msgId, ChatSession session) {
        ContentValues values = new ContentValues();
        values.put(EventLogData.KEY_EVENT_STATUS, EventLogData.STATUS_SENT);
        values.put(RichMessagingData.KEY_CHAT_SESSION_ID, session.getSessionID());
        return updateEntries(values, EventLogData.KEY_EVENT_MESSAGE_ID + " = ?", new String[] {msgId}) > 0;
    }

    /**
     * Returns a message of the history
     *
     * @param msgId Message ID
     * @return Message, or null when it isn't in the history
     */
    public MessageInfo getMessageInfo(String msgId) {
        Cursor c = cr.query(databaseUri, null, EventLogData.KEY_EVENT_MESSAGE_ID + " = ?", new String[] {msgId},
                "_date DESC");
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return new MessageInfo.Builder()
                    .setId(c.getLong(c.getColumnIndexOrThrow(EventLogData.KEY_EVENT_ROW_ID)))
                    .setMsgId(msgId)
                    .setChatId(c.getString(c.getColumnIndexOrThrow(EventLogData.KEY_EVENT_CHAT_ID)))
                    .setContact(c.getString(c.getColumnIndexOrThrow(EventLogData.KEY_EVENT_CONTACT)))
                    .setType(c.getInt(c.getColumnIndexOrThrow(EventLogData.KEY_EVENT_TYPE)))
                    .setSessionId(c.getString(c.getColumnIndexOrThrow(RichMessagingData.KEY_CHAT_SESSION_ID)))
                    .setStatus(c.getInt(c.getColumnIndexOrThrow(EventLogData.KEY_EVENT_STATUS)))
                    .setData(c.getString(c.getColumnIndexOrThrow(EventLogData.KEY_EVENT_DATA)))
                    .setData2(c.getString(c.getColumnIndexOrThrow(EventLogData.KEY_EVENT_DATA_2)))
                    .setMimeType(c.getString(c.getColumnIndexOrThrow(EventLogData.KEY_EVENT_MIMETYPE)))
                    .setSize(c.getLong(c.getColumnIndexOrThrow(EventLogData.KEY_EVENT_SIZE)))
                    .setTotalSize(c.getLong(c.getColumnIndexOrThrow(EventLogData.KEY_EVENT_TOTAL_SIZE)))
                    .setName(c.getString(c.getColumnIndexOrThrow(EventLogData.KEY_EVENT_NAME)))
                    .setTimeStamp(c.getLong(c.getColumnIndexOrThrow(EventLogData.KEY_EVENT_DATE)))
                    .create();
        } finally {
            c.close();
        }
    }

    /**
     * Returns the file of a file transfer message
     *
     * @param msgId Message ID
     * @return File, or null when the message isn't in the history
     */
    public MessageFileInfo getMessageFileInfo(String msgId) {
        Cursor c = cr.query(databaseUri, new String[] {EventLogData.KEY_EVENT_NAME, EventLogData.KEY_EVENT_DATA,
                        EventLogData.KEY_EVENT_TOTAL_SIZE, EventLogData.KEY_EVENT_MIMETYPE, EventLogData.KEY_THUMBNAIL},
                EventLogData.KEY_EVENT_MESSAGE_ID + " = ?", new String[] {msgId}, "_date DESC");
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return new MessageFileInfo.Builder()
                    .setFilename(c.getString(0))
                    .setFileUrl(c.getString(1))
                    .setFileSize(c.getLong(2))
                    .setFileType(c.getString(3))
                    .setThumbnail(c.getBlob(4))
                    .build();
        } finally {
            c.close();
        }
    }

    /**
     * Sets the delivery status of a message from an IMDN report. In a group chat a message is
     * delivered (displayed) to all once each participant reported it.
     *
     * @param msgId Message ID
     * @param status IMDN status: "delivered", "displayed", or an error
     * @param contact Contact reporting it
     */
    public void setChatMessageDeliveryStatus(String msgId, String status, String contact) {
        MessageInfo info = getMessageInfo(msgId);
        if (info == null) {
            if (logger.isActivated()) {
                logger.warn("No message " + msgId + " for the delivery status " + status);
            }
            return;
        }
        boolean displayed = "displayed".equalsIgnoreCase(status);
        boolean delivered = "delivered".equalsIgnoreCase(status);
        ContentValues values = new ContentValues();
        int current = info.getStatus();
        if (!displayed && !delivered) {
            values.put(EventLogData.KEY_EVENT_STATUS, EventLogData.STATUS_FAILED);
            updateEntries(values, EventLogData.KEY_EVENT_MESSAGE_ID + " = ?", new String[] {msgId});
            return;
        }
        // Who reported it and when: a contact's first report is kept
        String column = displayed ? RichMessagingData.KEY_IMDN_DISPLAYED_LIST : EventLogData.KEY_IMDN_DELIVERED_LIST;
        Set<DeliveryInfo> reports = new LinkedHashSet<>(getDeliveries(readColumn(msgId, column)));
        reports.add(new DeliveryInfo(contact, System.currentTimeMillis()));
        values.put(column, TextUtils.join(SEPARATOR, reports));
        if (!info.isGroup()) {
            if (displayed) {
                values.put(EventLogData.KEY_EVENT_STATUS, EventLogData.STATUS_DISPLAYED);
            } else if (current != EventLogData.STATUS_DISPLAYED) {
                values.put(EventLogData.KEY_EVENT_STATUS, EventLogData.STATUS_DELIVERED);
            }
        } else {
            Set<String> reported = new LinkedHashSet<>();
            for (DeliveryInfo report : reports) {
                reported.add(report.getContact());
            }
            GroupChatInfo group = getGroupChatInfo(info.getChatId());
            boolean all = group != null && reported.containsAll(group.getParticipants());
            if (displayed) {
                values.put(EventLogData.KEY_EVENT_STATUS, all ? EventLogData.STATUS_ALL_DISPLAYED : EventLogData.STATUS_DISPLAYED);
            } else if (current != EventLogData.STATUS_DISPLAYED && current != EventLogData.STATUS_ALL_DISPLAYED) {
                values.put(EventLogData.KEY_EVENT_STATUS, all ? EventLogData.STATUS_ALL_DELIVERED : EventLogData.STATUS_DELIVERED);
            }
        }
        updateEntries(values, EventLogData.KEY_EVENT_MESSAGE_ID + " = ?", new String[] {msgId});
    }

    /**
     * Reads the delivery reports of a report column: each its contact and time, "contact:time"
     * (as DeliveryInfo prints it), separated by ','
     */
    public static List<DeliveryInfo> getDeliveries(String reports) {
        List<DeliveryInfo> deliveries = new ArrayList<>();
        for (String report : getParticipants(reports)) {
            int time = report.lastIndexOf(':');
            deliveries.add(new DeliveryInfo(report.substring(0, time), Long.parseLong(report.substring(time + 1))));
        }
        return deliveries;
    }

    private String readColumn(String msgId, String column) {
        Cursor c = cr.query(databaseUri, new String[] {column}, EventLogData.KEY_EVENT_MESSAGE_ID + " = ?",
                new String[] {msgId}, null);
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
     * Keeps the metadata of a message, e.g. the preview of its web links
     */
    public void setChatMessageMetadata(String msgId, String metadata) {
        ContentValues values = new ContentValues();
        values.put(EventLogData.KEY_EVENT_DATA_2, metadata);
        cr.update(databaseUri, values, EventLogData.KEY_EVENT_MESSAGE_ID + " = ?", new String[] {msgId});
    }

    /**
     * Queues a message to be sent once the contact can be reached
     *
     * @return true when the message is in the history
     */
    public boolean markChatMessageAsQueued(String msgId) {
        return updateMessageStatus(msgId, EventLogData.STATUS_QUEUED) > 0;
    }

    public void markChatMessageFailed(String msgId) {
        updateMessageStatus(msgId, EventLogData.STATUS_FAILED);
    }

    /**
     * Returns a queued message: its mime_type, _data and _data2 columns
     *
     * @param msgId Message ID
     * @return Cursor, to be closed
     */
    public Cursor getQueueMessageInfo(String msgId) {
        return cr.query(databaseUri, new String[] {EventLogData.KEY_EVENT_MESSAGE_ID, EventLogData.KEY_EVENT_MIMETYPE,
                        EventLogData.KEY_EVENT_DATA, EventLogData.KEY_EVENT_DATA_2},
                EventLogData.KEY_EVENT_MESSAGE_ID + " = ? AND " + EventLogData.KEY_EVENT_STATUS + " = "
                        + EventLogData.STATUS_QUEUED, new String[] {msgId}, null);
    }

    /**
     * Returns the IDs of the messages queued for a contact, oldest first
     *
     * @param contact Contact
     * @return Message IDs
     */
    public List<String> getSingleChatQueueMessages(String contact) {
        List<String> result = new ArrayList<>();
        Cursor c = cr.query(databaseUri, new String[] {EventLogData.KEY_EVENT_MESSAGE_ID, EventLogData.KEY_EVENT_TYPE},
                EventLogData.KEY_EVENT_CHAT_ID + " = ? AND " + EventLogData.KEY_EVENT_STATUS + " = "
                        + EventLogData.STATUS_QUEUED, new String[] {contact}, "_date ASC, _id ASC");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    if (c.getString(0) != null && EventLogData.isSingleChatEvent(c.getInt(1))) {
                        result.add(c.getString(0));
                    }
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    /**
     * Returns the contacts with messages queued in one-to-one chats
     *
     * @return Contacts
     */
    public List<String> getSingleChatQueues() {
        Set<String> result = new LinkedHashSet<>();
        Cursor c = cr.query(databaseUri, new String[] {EventLogData.KEY_EVENT_CHAT_ID, EventLogData.KEY_EVENT_TYPE},
                EventLogData.KEY_EVENT_STATUS + " = " + EventLogData.STATUS_QUEUED, null, "_date ASC");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    if (c.getString(0) != null && EventLogData.isSingleChatEvent(c.getInt(1))) {
                        result.add(c.getString(0));
                    }
                }
            } finally {
                c.close();
            }
        }
        return new ArrayList<>(result);
    }

    /**
     * Deletes the spam messages of a contact
     */
    public void clearSpamMessages(String contact) {
        cr.delete(databaseUri, EventLogData.KEY_EVENT_CHAT_ID + " = ? AND " + EventLogData.KEY_EVENT_IS_SPAM + " = "
                + EventLogData.MESSAGE_IS_SPAM, new String[] {contact});
        RichMessagingThreads.updateSpamBoxThread(cr, contact);
    }

    // ---------------------------------------------------------------------------
    // File transfers
    // ---------------------------------------------------------------------------

    /**
     * Returns the message type of a file transfer of the content
     */
    private static int getFileTransferType(MmContent content, boolean incoming, boolean group) {
        if (StickerContent.isSticker(content)) {
            if (group) {
                return incoming ? EventLogData.TYPE_INCOMING_GROUP_STICKER_TRANSFER : EventLogData.TYPE_OUTGOING_GROUP_STICKER_TRANSFER;
            }
            return incoming ? EventLogData.TYPE_INCOMING_STICKER_TRANSFER : EventLogData.TYPE_OUTGOING_STICKER_TRANSFER;
        }
        if (MimeManager.isVCardType(content.getEncoding())) {
            if (group) {
                return incoming ? EventLogData.TYPE_INCOMING_GROUP_VCARD_TRANSFER : EventLogData.TYPE_OUTGOING_GROUP_VCARD_TRANSFER;
            }
            return incoming ? EventLogData.TYPE_INCOMING_VCARD_TRANSFER : EventLogData.TYPE_OUTGOING_VCARD_TRANSFER;
        }
        if (group) {
            return incoming ? EventLogData.TYPE_INCOMING_GROUP_FILE_TRANSFER : EventLogData.TYPE_OUTGOING_GROUP_FILE_TRANSFER;
        }
        return incoming ? EventLogData.TYPE_INCOMING_FILE_TRANSFER : EventLogData.TYPE_OUTGOING_FILE_TRANSFER;
    }

    private static ContentValues getFileTransferValues(String contact, String chatId, String sessionId, String url,
            MmContent content, int type, int status) {
        ContentValues values = new ContentValues();
        values.put(EventLogData.KEY_EVENT_TYPE, type);
        values.put(EventLogData.KEY_EVENT_CONTACT, contact);
        values.put(EventLogData.KEY_EVENT_CHAT_ID, chatId);
        values.put(RichMessagingData.KEY_CHAT_SESSION_ID, sessionId);
        values.put(EventLogData.KEY_EVENT_DATA, url);
        values.put(EventLogData.KEY_EVENT_MIMETYPE, content.getEncoding());
        values.put(EventLogData.KEY_EVENT_NAME, content.getName());
        values.put(EventLogData.KEY_EVENT_SIZE, 0);
        values.put(EventLogData.KEY_EVENT_TOTAL_SIZE, content.getSize());
        values.put(EventLogData.KEY_EVENT_STATUS, status);
        values.put(EventLogData.KEY_EVENT_IS_SPAM, EventLogData.MESSAGE_IS_NOT_SPAM);
        return values;
    }

    public Uri addOutgoingFileTransfer(String contact, String sessionId, String url, MmContent content) {
        ContentValues values = getFileTransferValues(contact, contact, sessionId, url, content,
                getFileTransferType(content, false, false), EventLogData.STATUS_STARTED);
        return addEntry(values, false);
    }

    public Uri addOutgoingGroupFileTransfer(List<String> participants, String chatId, String sessionId, String url,
            MmContent content) {
        ContentValues values = getFileTransferValues(joinParticipants(participants), chatId, sessionId, url, content,
                getFileTransferType(content, false, true), EventLogData.STATUS_STARTED);
        return addEntry(values, true);
    }

    private ContentValues getIncomingFileTransferValues(String contact, String chatId, String sessionId,
            String fileTransferId, MmContent content, Date serverDate, byte[] thumbnail, String fileInfo, boolean group) {
        ContentValues values = getFileTransferValues(contact, chatId, sessionId, content.getUrl(), content,
                getFileTransferType(content, true, group), EventLogData.STATUS_RECEIVED_BUT_NOT_DOWNLOADED);
        values.put(EventLogData.KEY_EVENT_MESSAGE_ID, fileTransferId);
        values.put(EventLogData.KEY_EVENT_DATA_2, fileInfo);
        values.put(EventLogData.KEY_THUMBNAIL, thumbnail);
        values.put(EventLogData.KEY_EVENT_NEW, 1);
        if (serverDate != null) {
            values.put(EventLogData.KEY_EVENT_SERVER_DATE, serverDate.getTime());
        }
        return values;
    }

    public Uri addIncomingFileTransfer(String contact, String sessionId, String fileTransferId, MmContent content,
            Date serverDate, byte[] thumbnail, String fileInfo) {
        return addEntry(getIncomingFileTransferValues(contact, contact, sessionId, fileTransferId, content, serverDate,
                thumbnail, fileInfo, false), false);
    }

    public Uri addIncomingGroupFileTransfer(String contact, String chatId, String sessionId, String fileTransferId,
            MmContent content, Date serverDate, byte[] thumbnail, String fileInfo) {
        return addEntry(getIncomingFileTransferValues(contact, chatId, sessionId, fileTransferId, content, serverDate,
                thumbnail, fileInfo, true), true);
    }

    /**
     * Adds a received file transfer rejected for its size
     */
    public Uri addRejectedIncomingFileTransfer(String contact, String sessionId, String chatId, boolean isGroup,
            MmContent content, Date serverDate) {
        return addRejectedIncomingTransfer(contact, sessionId, chatId, isGroup, content, serverDate,
                isGroup ? EventLogData.TYPE_INCOMING_GROUP_FILE_TRANSFER : EventLogData.TYPE_INCOMING_FILE_TRANSFER);
    }

    /**
     * Adds a received vCard transfer rejected for its size
     */
    public Uri addRejectedIncomingVCardTransfer(String contact, String sessionId, String chatId, boolean isGroup,
            MmContent content, Date serverDate) {
        return addRejectedIncomingTransfer(contact, sessionId, chatId, isGroup, content, serverDate,
                isGroup ? EventLogData.TYPE_INCOMING_GROUP_VCARD_TRANSFER : EventLogData.TYPE_INCOMING_VCARD_TRANSFER);
    }

    private Uri addRejectedIncomingTransfer(String contact, String sessionId, String chatId, boolean isGroup,
            MmContent content, Date serverDate, int type) {
        ContentValues values = getFileTransferValues(contact, isGroup ? chatId : contact, sessionId, content.getUrl(),
                content, type, EventLogData.STATUS_REJECTED_BY_MAX_SIZE);
        values.put(EventLogData.KEY_EVENT_NEW, 1);
        if (serverDate != null) {
            values.put(EventLogData.KEY_EVENT_SERVER_DATE, serverDate.getTime());
        }
        return addEntry(values, isGroup);
    }

    /**
     * Starts the transfer of a file message already in the history (e.g. queued) in a session
     */
    public void markFileTransferAsInitiated(String msgId, String contact, String sessionId) {
        ContentValues values = new ContentValues();
        values.put(RichMessagingData.KEY_CHAT_SESSION_ID, sessionId);
        values.put(EventLogData.KEY_EVENT_STATUS, EventLogData.STATUS_STARTED);
        updateEntries(values, EventLogData.KEY_EVENT_MESSAGE_ID + " = ?", new String[] {msgId});
    }

    public void updateFileTransferStatus(String sessionId, int status, String contact) {
        ContentValues values = new ContentValues();
        values.put(EventLogData.KEY_EVENT_STATUS, status);
        updateEntries(values, RichMessagingData.KEY_CHAT_SESSION_ID + " = ?", new String[] {sessionId});
    }

    /**
     * A received file is on disk: its entry points at it
     */
    public void markFileTransferAsReceived(String sessionId, String path) {
        ContentValues values = new ContentValues();
        values.put(EventLogData.KEY_EVENT_DATA, path);
        values.put(EventLogData.KEY_EVENT_STATUS, EventLogData.STATUS_RECEIVED);
        updateEntries(values, RichMessagingData.KEY_CHAT_SESSION_ID + " = ?", new String[] {sessionId});
    }

    /**
     * Returns the path of a file received in full at the given path
     *
     * @param filePath File path
     * @return Path, or null when no received file is there
     */
    public String getFileTransferedPath(String filePath) {
        Cursor c = cr.query(databaseUri, new String[] {EventLogData.KEY_EVENT_DATA},
                EventLogData.KEY_EVENT_DATA + " = ? AND " + EventLogData.KEY_EVENT_STATUS + " = " + EventLogData.STATUS_RECEIVED,
                new String[] {filePath}, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------------------
    // Group chats
    // ---------------------------------------------------------------------------

    private Uri addGroupChatEvent(String sessionId, String chatId, List<String> participants, int type, int status) {
        ContentValues values = new ContentValues();
        values.put(EventLogData.KEY_EVENT_TYPE, type);
        values.put(EventLogData.KEY_EVENT_STATUS, status);
        values.put(EventLogData.KEY_EVENT_CHAT_ID, chatId);
        values.put(RichMessagingData.KEY_CHAT_SESSION_ID, sessionId);
        values.put(EventLogData.KEY_EVENT_CONTACT, joinParticipants(participants));
        return addEntry(values, true);
    }

    /**
     * Adds the event of a participant who joined or left the group chat
     *
     * @param event EVENT_JOINED_CHAT or EVENT_LEFT_CHAT
     */
    public Uri addGroupChatParticipantEvent(String sessionId, String chatId, String contact, int event) {
        return addGroupChatEvent(sessionId, chatId, Collections.singletonList(contact),
                EventLogData.TYPE_GROUP_CHAT_SYSTEM_MESSAGE, event);
    }

    public Uri addChatSessionTerminationByUser(String sessionId, String chatId, List<String> participants) {
        return addGroupChatEvent(sessionId, chatId, participants, EventLogData.TYPE_GROUP_CHAT_SYSTEM_MESSAGE,
                EventLogData.STATUS_TERMINATED_BY_USER);
    }

    /**
     * @param type Type of the system message
     */
    public Uri addChatSessionTerminationByRemote(String sessionId, String chatId, List<String> participants, int type) {
        return addGroupChatEvent(sessionId, chatId, participants, type, EventLogData.STATUS_TERMINATED_BY_REMOTE);
    }

    /**
     * Keeps a group chat to be started once the network can be reached
     *
     * @param subject Subject
     * @param participants Participants
     * @return Chat ID given to the group chat until the server gives its own
     */
    public String addQueuedGroupChatSession(String subject, List<String> participants) {
        String chatId = IdGenerator.getIdentifier();
        ContentValues values = new ContentValues();
        values.put(EventLogData.KEY_EVENT_TYPE, EventLogData.TYPE_GROUP_CHAT_SYSTEM_MESSAGE);
        values.put(EventLogData.KEY_EVENT_STATUS, EventLogData.EVENT_INITIATED);
        values.put(EventLogData.KEY_EVENT_CHAT_ID, chatId);
        values.put(EventLogData.KEY_EVENT_DATA, subject);
        values.put(EventLogData.KEY_EVENT_CONTACT, joinParticipants(participants));
        addEntry(values, true);
        return chatId;
    }

    /**
     * Moves a queued group chat to the chat ID the server gave it
     */
    public void updateQueuedGroupChat(String queuedChatId, String chatId) {
        ContentValues values = new ContentValues();
        values.put(EventLogData.KEY_EVENT_CHAT_ID, chatId);
        cr.update(databaseUri, values, EventLogData.KEY_EVENT_CHAT_ID + " = ?", new String[] {queuedChatId});
        RichMessagingThreads.deleteThread(cr, queuedChatId, RichMessagingThreads.THREAD_TYPE_GROUP);
        updateThread(chatId, true);
    }

    /**
     * Returns the latest group chat event of a chat: session ID, rejoin ID, status, participants
     * and subject
     */
    private Cursor getLatestGroupChatEvent(String chatId) {
        return cr.query(databaseUri, new String[] {RichMessagingData.KEY_CHAT_SESSION_ID,
                        RichMessagingData.KEY_CHAT_REJOIN_ID, EventLogData.KEY_EVENT_STATUS,
                        EventLogData.KEY_EVENT_CONTACT, EventLogData.KEY_EVENT_DATA, EventLogData.KEY_REJECT_GC},
                EventLogData.KEY_EVENT_CHAT_ID + " = ? AND " + EventLogData.KEY_EVENT_TYPE + " = "
                        + EventLogData.TYPE_GROUP_CHAT_SYSTEM_MESSAGE, new String[] {chatId}, "_date DESC, _id DESC");
    }

    /**
     * Returns a group chat
     *
     * @param chatId Chat ID (contribution ID)
     * @return Group chat, or null when it isn't in the history
     */
    public GroupChatInfo getGroupChatInfo(String chatId) {
        String sessionId = null;
        String rejoinId = null;
        String participants = null;
        String subject = null;
        // The latest event of each participant who joined or left since the participants were listed
        Map<String, Integer> events = new LinkedHashMap<>();
        Cursor c = getLatestGroupChatEvent(chatId);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            do {
                if (c.getInt(2) == EventLogData.EVENT_JOINED_CHAT || c.getInt(2) == EventLogData.EVENT_LEFT_CHAT) {
                    if (TextUtils.isEmpty(participants) && !events.containsKey(c.getString(3))) {
                        events.put(c.getString(3), c.getInt(2));
                    }
                    continue;
                }
                // The latest non-empty value of each
                if (sessionId == null) {
                    sessionId = c.getString(0);
                }
                if (rejoinId == null) {
                    rejoinId = c.getString(1);
                }
                if (TextUtils.isEmpty(participants)) {
                    participants = c.getString(3);
                }
                if (subject == null) {
                    subject = c.getString(4);
                }
            } while (c.moveToNext());
        } finally {
            c.close();
        }
        String conversationId = null;
        Cursor ids = GroupChat.Id.query(cr, chatId);
        if (ids != null) {
            try {
                if (ids.moveToFirst()) {
                    conversationId = ids.getString(ids.getColumnIndexOrThrow("conversation_id"));
                }
            } finally {
                ids.close();
            }
        }
        GroupChatMetadata metadata = null;
        Cursor info = GroupChat.Info.query(cr, chatId);
        if (info != null) {
            try {
                if (info.moveToFirst()) {
                    metadata = new GroupChatMetadata(info.getString(info.getColumnIndexOrThrow("subject")),
                            info.getString(info.getColumnIndexOrThrow("icon")));
                }
            } finally {
                info.close();
            }
        }
        List<String> list = new ArrayList<>(Arrays.asList(getParticipants(participants)));
        for (Map.Entry<String, Integer> event : events.entrySet()) {
            if (event.getValue() == EventLogData.EVENT_LEFT_CHAT) {
                list.remove(event.getKey());
            } else if (!list.contains(event.getKey())) {
                list.add(event.getKey());
            }
        }
        return new GroupChatInfo(sessionId, rejoinId, chatId, conversationId, list, subject, metadata);
    }

    /**
     * Keeps the rejoin ID (the focus) the network gave the group chat
     */
    public void updateGroupChatRejoinId(String chatId, String rejoinId) {
        ContentValues values = new ContentValues();
        values.put(RichMessagingData.KEY_CHAT_REJOIN_ID, rejoinId);
        cr.update(databaseUri, values, EventLogData.KEY_EVENT_CHAT_ID + " = ? AND " + EventLogData.KEY_EVENT_TYPE
                + " = " + EventLogData.TYPE_GROUP_CHAT_SYSTEM_MESSAGE, new String[] {chatId});
    }

    /**
     * @return Status of the latest event of the group chat, -1 when it has none
     */
    public int getGroupChatStatus(String chatId) {
        Cursor c = getLatestGroupChatEvent(chatId);
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? c.getInt(2) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * @return Rejoin ID of the group chat, null when it has none
     */
    public String getGroupChatRejoinId(String chatId) {
        Cursor c = cr.query(databaseUri, new String[] {RichMessagingData.KEY_CHAT_REJOIN_ID},
                EventLogData.KEY_EVENT_CHAT_ID + " = ? AND " + RichMessagingData.KEY_CHAT_REJOIN_ID + " IS NOT NULL",
                new String[] {chatId}, "_date DESC, _id DESC");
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
     * Returns the participants whose latest event in the group chat is that they joined
     *
     * @return Participants, a list the caller may change
     */
    public List<String> getGroupChatParticipantsOnline(String chatId) {
        List<String> result = new ArrayList<>();
        for (Pair<String, Integer> event : GroupChat.Contact.getGroupChatContactsEvents(cr, chatId)) {
            if (event.second != null && event.second == EventLogData.EVENT_JOINED_CHAT) {
                result.add(event.first);
            }
        }
        return result;
    }

    /**
     * Marks the group chat to be left as soon as possible
     *
     * @return whether the chat's events were marked
     */
    public boolean markGroupChatAsToBeLeft(String chatId) {
        ContentValues values = new ContentValues();
        values.put(EventLogData.KEY_REJECT_GC, 1);
        return cr.update(databaseUri, values, EventLogData.KEY_EVENT_CHAT_ID + " = ? AND " + EventLogData.KEY_EVENT_TYPE
                + " = " + EventLogData.TYPE_GROUP_CHAT_SYSTEM_MESSAGE, new String[] {chatId}) > 0;
    }

    public boolean isGroupChatMarkedAsToBeLeft(String chatId) {
        Cursor c = getLatestGroupChatEvent(chatId);
        if (c == null) {
            return false;
        }
        try {
            return c.moveToFirst() && c.getInt(5) == 1;
        } finally {
            c.close();
        }
    }
}
