package com.meldalio.rcslib.core.api.messaging;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brasavik.rcs.core.ims.service.im.GeolocMessage;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.messaging.DeliveryInfo;
import com.brasavik.rcs.provider.messaging.MessageFileInfo;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.threads.RichMessagingThreads;
import com.brasavik.rcs.provider.xms.XMSData;
import com.brasavik.rcs.provider.xms.XMSProvider;
import com.meldalio.rcslib.core.api.contacts.ContactsApi;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import timber.log.Timber;

/**
 * The chat history: the messages and file transfers of the chats, as rows of the messaging table,
 * and the SMS and MMS of the device's message store where a history id points there. Messages the
 * app sends are added here first, as queued, and sent from here.
 * <p>
 * A history id is a row id with the row's message type. Changes are told to the history listener.
 */
public final class MessagingApi3 {

    /**
     * The participants of group chats.
     */
    public interface GroupParticipantsSource {

        /**
         * The chat's details (subject, participants, state) changed.
         */
        void notifyGroupChanged(@NonNull ChatId chatId);

        List<String> getParticipants(@NonNull ChatId chatId);
    }

    /**
     * Told of the changes made through this history.
     */
    public interface HistoryListener {

        void onChatRemoved(ChatId chatId);

        void onMessageRemoved(ChatId chatId, HistoryId historyId);

        void onMessageAdded(ChatId chatId, HistoryId historyId);

        void onChatChanged(ChatId chatId, HistoryId historyId);
    }

    // Columns of the messaging table
    private static final String ID = "_id";
    private static final String TYPE = "type";
    private static final String DATE = "_date";
    private static final String CONTACT = "contact";
    private static final String STATUS = "status";
    private static final String DATA = "_data";
    private static final String DATA2 = "_data2";
    private static final String MESSAGE_ID = "message_id";
    private static final String CHAT_ID = "chat_id";
    private static final String SESSION_ID = "chat_session_id";
    private static final String SERVER_DATE = "server_date";
    private static final String MIME_TYPE = "mime_type";
    private static final String NAME = "name";
    private static final String SIZE = "size";
    private static final String TOTAL_SIZE = "total_size";
    private static final String DELIVERED = "imdn_delivered";
    private static final String DISPLAYED = "imdn_displayed";
    private static final String DISPLAY_NAME = "display_name";
    private static final String THUMBNAIL = "thumbnail";
    private static final String IS_SPAM = "is_spam";
    private static final String NEW = "new";

    private static final String[] MESSAGE_COLUMNS = {ID, TYPE, DATE, CONTACT, STATUS, DATA, DATA2, MESSAGE_ID, CHAT_ID,
            SESSION_ID, SERVER_DATE, MIME_TYPE, NAME, TOTAL_SIZE, DISPLAY_NAME, THUMBNAIL, IS_SPAM, NEW};

    /** The types of the rows that chats send. */
    private static final String OUTGOING_TYPES = typeList(ChatMessageType.CHAT_MESSAGE_OUT,
            ChatMessageType.GROUPCHAT_MESSAGE_OUT, ChatMessageType.CHAT_MESSAGE_FT_OUT, ChatMessageType.GROUPCHAT_FT_OUT,
            ChatMessageType.CHAT_MESSAGE_LOCATION_OUT, ChatMessageType.GROUPCHAT_MESSAGE_LOCATION_OUT,
            ChatMessageType.CHAT_MESSAGE_VCARD_OUT, ChatMessageType.GROUPCHAT_MESSAGE_VCARD_OUT,
            ChatMessageType.CHAT_MESSAGE_STICKER_OUT, ChatMessageType.GROUPCHAT_MESSAGE_STICKER_OUT,
            ChatMessageType.BROADCAST);

    /** The types of the rows that chats receive. */
    private static final String INCOMING_TYPES = typeList(ChatMessageType.CHAT_MESSAGE_IN,
            ChatMessageType.GROUPCHAT_MESSAGE_IN, ChatMessageType.CHAT_MESSAGE_FT_IN, ChatMessageType.GROUPCHAT_FT_IN,
            ChatMessageType.CHAT_MESSAGE_LOCATION_IN, ChatMessageType.GROUPCHAT_MESSAGE_LOCATION_IN,
            ChatMessageType.CHAT_MESSAGE_VCARD_IN, ChatMessageType.GROUPCHAT_MESSAGE_VCARD_IN,
            ChatMessageType.CHAT_MESSAGE_STICKER_IN, ChatMessageType.GROUPCHAT_MESSAGE_STICKER_IN);

    /** The types of file transfer rows. */
    private static final String FILE_TYPES = typeList(ChatMessageType.CHAT_MESSAGE_FT_IN,
            ChatMessageType.CHAT_MESSAGE_FT_OUT, ChatMessageType.GROUPCHAT_FT_IN, ChatMessageType.GROUPCHAT_FT_OUT);

    private final Context context;
    private final GroupParticipantsSource participants;
    private final HistoryListener listener;

    /**
     * @param contacts the core's contacts, reached through ContactsApi's static calls
     */
    public MessagingApi3(Context context, GroupParticipantsSource participants, ContactsApi contacts,
            HistoryListener listener) {
        this.context = context.getApplicationContext();
        this.participants = participants;
        this.listener = listener;
    }

    private static String typeList(ChatMessageType... types) {
        StringBuilder list = new StringBuilder("(");
        for (ChatMessageType type : types) {
            if (list.length() > 1) {
                list.append(',');
            }
            list.append(type.getCode());
        }
        return list.append(')').toString();
    }

    private static ContentResolver resolver() {
        return AndroidFactory.getApplicationContext().getContentResolver();
    }

    /**
     * The rows of a chat: by chat id for group chats and broadcasts, by contact for the others.
     */
    private static String chatSelection(ChatId chatId) {
        return (chatId.isGroupChat() || chatId.isBroadcast() ? CHAT_ID : CONTACT) + " = ?";
    }

    /**
     * The chat's entry in the threads list follows its latest message, as the core's rows do.
     */
    private static void updateThread(ChatId chatId) {
        if (chatId == null) {
            return;
        }
        if (chatId.isGroupChat()) {
            RichMessaging.getInstance().updateThread(chatId.peer, true);
        } else if (chatId.isSingleChat()) {
            RichMessagingThreads.updateSingleChatThread(resolver(), chatId.peer);
        } else if (chatId.isBroadcast()) {
            RichMessagingThreads.updateBroadcastThread(resolver(), chatId.peer);
        }
    }

    private static Uri rowUri(HistoryId historyId) {
        return Uri.withAppendedPath(RichMessagingData.CONTENT_URI, String.valueOf(historyId.getRecordId()));
    }

    @Nullable
    private static String readString(Uri uri, String column) {
        Cursor cursor = resolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static List<String> readStrings(String column, String selection, String[] args, String order) {
        List<String> values = new ArrayList<>();
        Cursor cursor = resolver().query(RichMessagingData.CONTENT_URI, new String[]{column}, selection, args, order);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    values.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return values;
    }

    @Nullable
    private static HistoryId findHistoryId(String column, String value) {
        if (value == null) {
            return null;
        }
        Cursor cursor = resolver().query(RichMessagingData.CONTENT_URI, new String[]{ID, TYPE}, column + " = ?",
                new String[]{value}, DATE + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? HistoryId.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private static ChatId chatIdOf(Cursor cursor) {
        ChatMessageType type = ChatMessageType.fromCode(cursor.getInt(cursor.getColumnIndex(TYPE)));
        String chatId = text(cursor, CHAT_ID);
        if (type.isBroadcast()) {
            return ChatIdFactory.broadcastChatId(chatId);
        }
        if (type.isGroupMessage()) {
            return ChatIdFactory.groupChatId(chatId);
        }
        return ChatIdFactory.singleChatId(text(cursor, CONTACT));
    }

    /** The column's text; null where the cursor has no such column. */
    @Nullable
    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /** The column's number; 0 where the cursor has no such column. */
    private static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    private static ChatMessage toChatMessage(Cursor cursor) {
        ChatMessageType type = ChatMessageType.fromCode(cursor.getInt(cursor.getColumnIndex(TYPE)));
        String mimeType = text(cursor, MIME_TYPE);
        int thumbnail = cursor.getColumnIndex(THUMBNAIL);
        return new ChatMessage.ChatMessageBuilder()
                .setHistoryId(HistoryId.fromCursor(cursor))
                .setChatId(chatIdOf(cursor))
                .setMessageType(type)
                .setStatus(MessageStatus.fromCode((int) number(cursor, STATUS)))
                .setContact(text(cursor, CONTACT))
                .setSessionId(text(cursor, SESSION_ID))
                .setLocalTimestamp(number(cursor, DATE))
                .setServerTimestamp(number(cursor, SERVER_DATE))
                .setContent(text(cursor, DATA))
                .setMimeType(mimeType != null ? MimeType.fromMimeType(mimeType) : null)
                .setDisplayName(text(cursor, DISPLAY_NAME))
                .setTotalSize(number(cursor, TOTAL_SIZE))
                .setThumbnail(thumbnail < 0 ? null : cursor.getBlob(thumbnail))
                .setMetadataJson(text(cursor, DATA2))
                .build();
    }

    /**
     * The message of the cursor's current row, a row of a chat's history: it needs the row's id
     * and type; other columns it lacks are left empty in the message.
     */
    @NonNull
    public ChatMessage fromCursor(Cursor cursor) {
        return toChatMessage(cursor);
    }

    @Nullable
    private static ChatMessage findMessage(String selection, String[] args) {
        Cursor cursor = resolver().query(RichMessagingData.CONTENT_URI, MESSAGE_COLUMNS, selection, args, DATE + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? toChatMessage(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    // ---- Lookups

    /**
     * The history entry of the chat message with this message id; null if there is none.
     */
    @Nullable
    public static ChatMessage getChatMessage(String messageId) {
        return messageId == null ? null : findMessage(MESSAGE_ID + " = ?", new String[]{messageId});
    }

    /**
     * As getChatMessage.
     */
    @Nullable
    public static ChatMessage getMessage(String messageId) {
        return getChatMessage(messageId);
    }

    @Nullable
    public ChatMessage getChatMessageById(HistoryId historyId) {
        if (!HistoryId.isValid(historyId)) {
            return null;
        }
        return findMessage(ID + " = ?", new String[]{String.valueOf(historyId.getRecordId())});
    }

    @Nullable
    public HistoryId findHistoryIdByMessageId(String messageId) {
        return findHistoryId(MESSAGE_ID, messageId);
    }

    /**
     * The entry of the file transfer or chat session with this session id.
     */
    @Nullable
    public HistoryId findHistoryIdBySessionId(String sessionId) {
        return findHistoryId(SESSION_ID, sessionId);
    }

    /**
     * As findHistoryIdBySessionId.
     */
    @Nullable
    public HistoryId getHistoryId(String sessionId) {
        return findHistoryIdBySessionId(sessionId);
    }

    /**
     * The entry of the history row with this id, with the row's type; null if there is none.
     */
    @Nullable
    public HistoryId getHistoryId(long recordId) {
        String type = readString(Uri.withAppendedPath(RichMessagingData.CONTENT_URI, String.valueOf(recordId)), TYPE);
        return type == null ? null : HistoryId.of(ChatMessageType.fromCode(Integer.parseInt(type)), recordId);
    }

    @Nullable
    public String getMessageId(HistoryId historyId) {
        return HistoryId.isValid(historyId) ? readString(rowUri(historyId), MESSAGE_ID) : null;
    }

    @Nullable
    public String getSessionId(HistoryId historyId) {
        return HistoryId.isValid(historyId) ? readString(rowUri(historyId), SESSION_ID) : null;
    }

    /**
     * The id a file transfer is downloaded by: its message id, the transfer's id at the sender.
     */
    @Nullable
    public String getFileTransferId(HistoryId historyId) {
        return getMessageId(historyId);
    }

    @Nullable
    public ChatId getChatId(HistoryId historyId) {
        if (!HistoryId.isValid(historyId)) {
            return null;
        }
        Cursor cursor = resolver().query(rowUri(historyId), new String[]{TYPE, CHAT_ID, CONTACT}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? chatIdOf(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * As getChatId.
     */
    @Nullable
    public ChatId getChatIdOf(HistoryId historyId) {
        return getChatId(historyId);
    }

    @NonNull
    public MessageStatus getMessageStatus(HistoryId historyId) {
        String status = HistoryId.isValid(historyId) ? readString(rowUri(historyId), STATUS) : null;
        return status == null ? MessageStatus.UNKNOWN : MessageStatus.fromCode(Integer.parseInt(status));
    }

    /**
     * The file of a file transfer entry, as its HTTP file info describes it.
     */
    @Nullable
    public MessageFileInfo getMessageFileInfo(HistoryId historyId) {
        String messageId = getMessageId(historyId);
        return messageId == null ? null : RichMessaging.getInstance().getMessageFileInfo(messageId);
    }

    /**
     * How far a sent message got with each of its recipients: sent, delivered or displayed.
     */
    @NonNull
    public Map<String, MessageStatus> getParticipantStatuses(HistoryId historyId) {
        Map<String, MessageStatus> statuses = new LinkedHashMap<>();
        for (DeliveryInfo sent : getSentDeliveries(historyId)) {
            statuses.put(sent.getContact(), MessageStatus.SENT);
        }
        for (DeliveryInfo delivered : getDeliveredInfos(historyId)) {
            statuses.put(delivered.getContact(), MessageStatus.DELIVERED);
        }
        for (DeliveryInfo displayed : getDisplayedInfos(historyId)) {
            statuses.put(displayed.getContact(), MessageStatus.DISPLAYED);
        }
        return statuses;
    }

    /**
     * The file the thumbnail of the entry is kept in, in the thumbnails folder; it may not exist.
     */
    @NonNull
    public File getThumbnailFile(HistoryId historyId) {
        return new File(RcsSettings.getInstance().getThumbnailsRootDirectory(),
                historyId.getType().getCode() + "_" + historyId.getRecordId() + ".jpg");
    }

    /**
     * Writes the entry's thumbnail to its file.
     *
     * @return the file, or null if it could not be written
     */
    @Nullable
    public File saveThumbnail(HistoryId historyId, byte[] thumbnail) {
        File file = getThumbnailFile(historyId);
        File folder = file.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            Timber.w("No thumbnails folder %s", folder);
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(thumbnail);
            return file;
        } catch (IOException e) {
            Timber.w(e, "Thumbnail of %s not written", historyId);
            return null;
        }
    }

    /**
     * The message ids of the chat's queued messages, oldest first.
     */
    @NonNull
    public static List<String> getQueuedMessages(ChatId chatId) {
        return readStrings(MESSAGE_ID, chatSelection(chatId) + " AND " + STATUS + " = ? AND " + TYPE + " IN "
                + OUTGOING_TYPES, new String[]{chatId.peer, String.valueOf(MessageStatus.QUEUED.getCode())}, DATE + " ASC");
    }

    /**
     * The messages still drafts, each with its chat; oldest first.
     */
    @NonNull
    public static HashMap<String, ChatId> getDraftMessages() {
        HashMap<String, ChatId> drafts = new LinkedHashMap<>();
        Cursor cursor = resolver().query(RichMessagingData.CONTENT_URI, new String[]{MESSAGE_ID, TYPE, CHAT_ID, CONTACT},
                STATUS + " = ? AND " + TYPE + " IN " + OUTGOING_TYPES,
                new String[]{String.valueOf(MessageStatus.DRAFT.getCode())}, DATE + " ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    drafts.put(cursor.getString(0), chatIdOf(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return drafts;
    }

    /**
     * The message ids of the file transfers to the contact that are still drafts, oldest first.
     */
    @NonNull
    public static List<String> getDraftFileIds(String contact) {
        return readStrings(MESSAGE_ID, CONTACT + " = ? AND " + STATUS + " = ? AND " + TYPE + " = ?",
                new String[]{contact, String.valueOf(MessageStatus.DRAFT.getCode()),
                        String.valueOf(ChatMessageType.CHAT_MESSAGE_FT_OUT.getCode())}, DATE + " ASC");
    }

    /**
     * The received messages not seen yet, newest first.
     */
    @NonNull
    public List<ChatMessage> getNewMessages() {
        List<ChatMessage> messages = new ArrayList<>();
        Cursor chats = resolver().query(RichMessagingData.CONTENT_URI, MESSAGE_COLUMNS,
                NEW + " = 1 AND " + IS_SPAM + " = 0 AND " + TYPE + " IN " + INCOMING_TYPES, null, DATE + " DESC");
        // and the SMS and MMS not read yet
        Cursor xms = resolver().query(XMSData.CONTENT_URI.buildUpon()
                .appendQueryParameter(XMSData.CONTENT_URI_PARAMETER_UNREAD, "true").build(), null, null, null, DATE + " DESC");
        Cursor cursor = XMSProvider.joinCursorsSortedByDate(new Cursor[]{chats, xms}, DATE + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    messages.add(toChatMessage(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * The chats with received messages whose sender asked to be told when they are read.
     */
    @NonNull
    public Set<ChatId> getReportRequestedChatIds() {
        Set<ChatId> chats = new LinkedHashSet<>();
        Cursor cursor = resolver().query(RichMessagingData.CONTENT_URI, new String[]{TYPE, CHAT_ID, CONTACT},
                STATUS + " = ?", new String[]{String.valueOf(MessageStatus.REPORT_REQUESTED.getCode())}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    chats.add(chatIdOf(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return chats;
    }

    /**
     * The message ids of the chat's received messages, since the given time, that were not reported
     * displayed yet. With markDisplayed they are marked displayed here.
     */
    @NonNull
    public ArrayList<String> getUndeliveredMessageIds(ChatId chatId, long fromTimestamp, boolean markDisplayed) {
        String selection = chatSelection(chatId) + " AND " + DATE + " >= ? AND " + STATUS + " IN (?, ?) AND " + TYPE
                + " IN " + INCOMING_TYPES;
        String[] args = {chatId.peer, String.valueOf(fromTimestamp), String.valueOf(MessageStatus.RECEIVED.getCode()),
                String.valueOf(MessageStatus.REPORT_REQUESTED.getCode())};
        ArrayList<String> ids = new ArrayList<>(readStrings(MESSAGE_ID, selection, args, DATE + " ASC"));
        if (markDisplayed && !ids.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put(STATUS, MessageStatus.DISPLAYED.getCode());
            resolver().update(RichMessagingData.CONTENT_URI, values, selection, args);
            listener.onChatChanged(chatId, null);
        }
        return ids;
    }

    /**
     * The session ids of the received file transfers whose file can no longer be downloaded: not
     * accepted and past the validity of their HTTP file info.
     */
    @NonNull
    public HashSet<String> getExpiredFileTransferIds() {
        HashSet<String> expired = new HashSet<>();
        long now = System.currentTimeMillis();
        Cursor cursor = resolver().query(RichMessagingData.CONTENT_URI, new String[]{MESSAGE_ID, SESSION_ID},
                TYPE + " IN (?, ?) AND " + STATUS + " IN (?, ?)",
                new String[]{String.valueOf(ChatMessageType.CHAT_MESSAGE_FT_IN.getCode()),
                        String.valueOf(ChatMessageType.GROUPCHAT_FT_IN.getCode()),
                        String.valueOf(MessageStatus.STARTED.getCode()),
                        String.valueOf(MessageStatus.RECEIVED_BUT_NOT_DOWNLOADED.getCode())}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    MessageFileInfo info = cursor.getString(0) == null ? null
                            : RichMessaging.getInstance().getMessageFileInfo(cursor.getString(0));
                    if (info != null && info.fileValidity != null && info.fileValidity > 0 && info.fileValidity < now) {
                        expired.add(cursor.getString(1));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return expired;
    }

    /**
     * The numbers of all one-to-one chats in the history, most recent chat first.
     */
    @NonNull
    public List<PhoneNumber> getConvergentContacts() {
        Set<String> numbers = new LinkedHashSet<>(readStrings(CONTACT, "(" + CHAT_ID + " IS NULL OR " + CHAT_ID + " = "
                + CONTACT + ") AND " + CONTACT + " IS NOT NULL AND " + IS_SPAM + " = 0", null, DATE + " DESC"));
        List<PhoneNumber> contacts = new ArrayList<>();
        for (String number : numbers) {
            contacts.add(PhoneNumber.parse(number));
        }
        return contacts;
    }

    // ---- Delivery reports

    /**
     * The reports of a report column: who reported it, and when.
     */
    private List<DeliveryInfo> readDeliveries(HistoryId historyId, String column) {
        return RichMessaging.getDeliveries(HistoryId.isValid(historyId) ? readString(rowUri(historyId), column) : null);
    }

    @NonNull
    public List<DeliveryInfo> getDeliveredInfos(HistoryId historyId) {
        return readDeliveries(historyId, DELIVERED);
    }

    @NonNull
    public List<DeliveryInfo> getDisplayedInfos(HistoryId historyId) {
        return readDeliveries(historyId, DISPLAYED);
    }

    /**
     * The recipients a sent message went to: the group's participants for a group message, else
     * the contact; with the time it was sent.
     */
    @NonNull
    public List<DeliveryInfo> getSentDeliveries(HistoryId historyId) {
        List<DeliveryInfo> sent = new ArrayList<>();
        ChatMessage message = getChatMessageById(historyId);
        if (message == null) {
            return sent;
        }
        ChatId chatId = message.getChatId();
        if (chatId.isGroupChat() || chatId.isBroadcast()) {
            List<String> members = participants.getParticipants(chatId);
            if (members != null) {
                for (String member : members) {
                    sent.add(new DeliveryInfo(member, message.getLocalTimestamp()));
                }
            }
        } else {
            sent.add(new DeliveryInfo(message.getContact(), message.getLocalTimestamp()));
        }
        return sent;
    }

    // ---- Changes

    private static int setStatusBySession(String sessionId, MessageStatus status) {
        ContentValues values = new ContentValues();
        values.put(STATUS, status.getCode());
        return resolver().update(RichMessagingData.CONTENT_URI, values, SESSION_ID + " = ? AND " + TYPE + " IN "
                + FILE_TYPES, new String[]{sessionId});
    }

    /**
     * Sets the status of the file transfer with this session id.
     */
    public static void setFileTransferStatus(String sessionId, MessageStatus status) {
        setStatusBySession(sessionId, status);
    }

    /**
     * As setFileTransferStatus.
     */
    public static void setFileStatus(String sessionId, MessageStatus status) {
        setStatusBySession(sessionId, status);
    }

    public void updateStatus(HistoryId historyId, int status) {
        if (!HistoryId.isValid(historyId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        if (resolver().update(rowUri(historyId), values, null, null) > 0) {
            updateThread(getChatId(historyId));
            listener.onChatChanged(getChatId(historyId), historyId);
        }
    }

    /**
     * Marks the received chat message with this message id as displayed.
     */
    public static void markChatAsRead(String messageId) {
        ContentValues values = new ContentValues();
        values.put(STATUS, MessageStatus.DISPLAYED.getCode());
        values.put(NEW, 0);
        resolver().update(RichMessagingData.CONTENT_URI, values, MESSAGE_ID + " = ? AND " + TYPE + " IN "
                + INCOMING_TYPES, new String[]{messageId});
    }

    /**
     * Marks the chat's received messages up to the given time as displayed.
     *
     * @return the number of messages marked
     */
    public int markMessagesDisplayed(ChatId chatId, long untilTimestamp) {
        ContentValues values = new ContentValues();
        values.put(STATUS, MessageStatus.DISPLAYED.getCode());
        values.put(NEW, 0);
        int count = resolver().update(RichMessagingData.CONTENT_URI, values, chatSelection(chatId) + " AND " + DATE
                        + " <= ? AND " + STATUS + " IN (?, ?) AND " + TYPE + " IN " + INCOMING_TYPES,
                new String[]{chatId.peer, String.valueOf(untilTimestamp), String.valueOf(MessageStatus.RECEIVED.getCode()),
                        String.valueOf(MessageStatus.REPORT_REQUESTED.getCode())});
        if (count > 0) {
            listener.onChatChanged(chatId, null);
        }
        return count;
    }

    /**
     * The chat's received content up to the given time is no longer new.
     */
    public void markReceivedContentAsNotNew(ChatId chatId, long untilTimestamp) {
        ContentValues values = new ContentValues();
        values.put(NEW, 0);
        int count = resolver().update(RichMessagingData.CONTENT_URI, values, chatSelection(chatId) + " AND " + DATE
                + " <= ? AND " + NEW + " = 1", new String[]{chatId.peer, String.valueOf(untilTimestamp)});
        if (count > 0) {
            updateThread(chatId);
            listener.onChatChanged(chatId, null);
        }
    }

    /**
     * All the chat's received content is no longer new.
     */
    public void markReceivedAsRead(ChatId chatId) {
        markReceivedContentAsNotNew(chatId, Long.MAX_VALUE);
    }

    /**
     * The received file transfer was accepted: it is downloading.
     */
    public void markFileAccepted(ChatId chatId, HistoryId historyId) {
        ContentValues values = new ContentValues();
        values.put(STATUS, MessageStatus.IN_PROGRESS.getCode());
        values.put(NEW, 0);
        if (HistoryId.isValid(historyId) && resolver().update(rowUri(historyId), values, null, null) > 0) {
            listener.onChatChanged(chatId, historyId);
        }
    }

    // ---- Adding

    private String addOutgoing(ChatId chatId, ChatMessageType singleType, ChatMessageType groupType, String data,
            String mimeType, String name, long size, byte[] thumbnail) {
        String messageId = UUID.randomUUID().toString().replace("-", "");
        ContentValues values = new ContentValues();
        ChatMessageType type = chatId.isBroadcast() ? ChatMessageType.BROADCAST
                : chatId.isGroupChat() ? groupType : singleType;
        values.put(TYPE, type.getCode());
        // As the core's rows: a one-to-one chat's id is its contact
        values.put(CHAT_ID, chatId.peer);
        if (!chatId.isGroupChat() && !chatId.isBroadcast()) {
            values.put(CONTACT, chatId.peer);
        }
        values.put(MESSAGE_ID, messageId);
        values.put(DATE, System.currentTimeMillis());
        values.put(STATUS, MessageStatus.DRAFT.getCode());
        values.put(DATA, data);
        values.put(MIME_TYPE, mimeType);
        values.put(IS_SPAM, 0);
        if (name != null) {
            values.put(NAME, name);
            values.put(SIZE, 0L);
            values.put(TOTAL_SIZE, size);
            values.put(THUMBNAIL, thumbnail);
        }
        Uri row = resolver().insert(RichMessagingData.CONTENT_URI, values);
        if (row == null) {
            Timber.w("The history refused the message to %s", chatId);
            return null;
        }
        HistoryId historyId = HistoryId.of(type, Long.parseLong(row.getLastPathSegment()));
        updateThread(chatId);
        listener.onMessageAdded(chatId, historyId);
        return messageId;
    }

    /**
     * Adds a text for the chat to be sent.
     *
     * @return its message id, or null if the history refused it
     */
    @Nullable
    public String addStandaloneMessage(ChatId chatId, String text) {
        return addOutgoing(chatId, ChatMessageType.CHAT_MESSAGE_OUT, ChatMessageType.GROUPCHAT_MESSAGE_OUT, text,
                "text/plain", null, 0, null);
    }

    /**
     * Adds a text to be sent: to the chat, or, when recipients are given, to each of them
     * in its one-to-one chat.
     *
     * @return the message id of the first message added, or null if the history refused it
     */
    @Nullable
    public String addMessage(ChatId chatId, String text, PhoneNumber[] recipients) {
        if (recipients.length == 0) {
            return addStandaloneMessage(chatId, text);
        }
        String first = null;
        for (PhoneNumber recipient : recipients) {
            String messageId = addStandaloneMessage(ChatIdFactory.singleChatId(recipient.getNumber()), text);
            if (first == null) {
                first = messageId;
            }
        }
        return first;
    }

    /**
     * Adds the file at the uri for the chat to be sent.
     */
    @Nullable
    public String addStandaloneMultimedia(ChatId chatId, Uri uri) {
        String path = FilePathUtils.getFilePathFromUri(uri, context);
        return addFile(chatId, path, null);
    }

    /**
     * Adds a file transfer of the file at the path for the chat to be sent: a file of the stickers
     * folder (where a sticker is copied to be sent) as a sticker, a vCard as a contact card.
     *
     * @param thumbnail the file's thumbnail, may be null
     */
    @Nullable
    public String addFile(ChatId chatId, String filePath, byte[] thumbnail) {
        if (filePath == null) {
            return null;
        }
        java.io.File file = new java.io.File(filePath);
        MimeType mimeType = MimeType.fromUrl(file.getName());
        if (file.getPath().startsWith(new File(RcsSettings.getInstance().getStickerRootDirectory()).getPath() + File.separator)) {
            return addOutgoing(chatId, ChatMessageType.CHAT_MESSAGE_STICKER_OUT, ChatMessageType.GROUPCHAT_MESSAGE_STICKER_OUT,
                    filePath, mimeType.toString(), file.getName(), file.length(), thumbnail);
        }
        return addOutgoing(chatId, mimeType.isVCard() ? ChatMessageType.CHAT_MESSAGE_VCARD_OUT : ChatMessageType.CHAT_MESSAGE_FT_OUT,
                mimeType.isVCard() ? ChatMessageType.GROUPCHAT_MESSAGE_VCARD_OUT : ChatMessageType.GROUPCHAT_FT_OUT, filePath,
                mimeType.toString(), file.getName(), file.length(), thumbnail);
    }

    /**
     * As addFile.
     */
    @Nullable
    public String createFileTransfer(ChatId chatId, String filePath, byte[] thumbnail) {
        return addFile(chatId, filePath, thumbnail);
    }

    /**
     * Adds a location for the chat to be sent.
     *
     * @return its message id, or null if the history refused it
     */
    @Nullable
    public String addLocation(ChatId chatId, GeolocPush geoloc) {
        return addOutgoing(chatId, ChatMessageType.CHAT_MESSAGE_LOCATION_OUT, ChatMessageType.GROUPCHAT_MESSAGE_LOCATION_OUT,
                GeolocPush.formatGeolocToStr(geoloc), GeolocMessage.MIME_TYPE, null, 0, null);
    }

    /**
     * Adds a file transfer to be sent, of a file already on the content server: the file
     * is its URL. The history keeps the URL, name, size and type; it has no place for the
     * validity or the thumbnail's URL and type, so those are only logged.
     *
     * @return its message id, or null if the history refused it
     */
    @Nullable
    public String createFileTransferMessage(ChatId chatId, String fileUrl, String fileName, Long fileSize,
            String mimeType, String validity, String thumbUrl, String thumbMimeType) {
        Timber.d("File transfer of %s (valid until %s, thumbnail %s of type %s)", fileUrl, validity, thumbUrl,
                thumbMimeType);
        return addOutgoing(chatId, ChatMessageType.CHAT_MESSAGE_FT_OUT, ChatMessageType.GROUPCHAT_FT_OUT, fileUrl,
                mimeType, fileName, fileSize != null ? fileSize : 0, null);
    }

    // ---- Deleting

    /**
     * Deletes one entry: a chat message or file transfer, or an SMS or MMS of the device's store.
     *
     * @return whether it was deleted
     */
    public boolean deleteHistoryEntry(ChatId chatId, HistoryId historyId) {
        if (!HistoryId.isValid(historyId)) {
            return false;
        }
        ChatMessageType type = historyId.getType();
        Uri uri;
        if (type.isSms() || type.isQueuedSms()) {
            uri = Uri.withAppendedPath(Telephony.Sms.CONTENT_URI, String.valueOf(historyId.getRecordId()));
        } else if (type.isMms()) {
            uri = Uri.withAppendedPath(Telephony.Mms.CONTENT_URI, String.valueOf(historyId.getRecordId()));
        } else if (type.isMmsPart()) {
            uri = Uri.parse("content://mms/part/" + historyId.getRecordId());
        } else {
            uri = rowUri(historyId);
        }
        boolean deleted = resolver().delete(uri, null, null) > 0;
        if (deleted) {
            updateThread(chatId);
            listener.onMessageRemoved(chatId, historyId);
        }
        return deleted;
    }

    /**
     * As deleteHistoryEntry.
     */
    public boolean deleteEntry(ChatId chatId, HistoryId historyId) {
        return deleteHistoryEntry(chatId, historyId);
    }

    /**
     * Deletes all the chat's entries in the history.
     *
     * @return the number of entries deleted
     */
    public int deleteChatHistory(ChatId chatId) {
        int count = resolver().delete(RichMessagingData.CONTENT_URI, chatSelection(chatId), new String[]{chatId.peer});
        updateThread(chatId);
        listener.onChatRemoved(chatId);
        if (chatId.isGroupChat()) {
            participants.notifyGroupChanged(chatId);
        }
        return count;
    }

    /**
     * One chat of the history; deleting it removes all its entries.
     */
    public final class Conversation {
        private final ChatId conversationId;

        Conversation(ChatId conversationId) {
            this.conversationId = conversationId;
        }

        public ChatId getConversationId() {
            return conversationId;
        }

        public void delete() {
            deleteChatHistory(conversationId);
        }
    }

    /**
     * Whether the history holds any chat message or file transfer.
     */
    public boolean hasMessages() {
        Cursor cursor = resolver().query(RichMessagingData.CONTENT_URI, new String[]{ID}, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * The chats of the history, each once, the most recent first.
     */
    public List<Conversation> getConversations() {
        Set<ChatId> chatIds = new LinkedHashSet<>();
        Cursor cursor = resolver().query(RichMessagingData.CONTENT_URI, new String[]{TYPE, CHAT_ID, CONTACT}, null,
                null, DATE + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    chatIds.add(chatIdOf(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        List<Conversation> conversations = new ArrayList<>(chatIds.size());
        for (ChatId chatId : chatIds) {
            conversations.add(new Conversation(chatId));
        }
        return conversations;
    }

    /**
     * Deletes all chat messages and file transfers of the history.
     */
    public static void clearRichHistory() {
        int count = resolver().delete(RichMessagingData.CONTENT_URI, null, null);
        Timber.i("Rich history cleared: %s entries", count);
    }
}
