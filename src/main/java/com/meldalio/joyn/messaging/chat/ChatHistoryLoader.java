/*
 * Loads one conversation's stored messages from the messaging content provider, one page at a
 * time. The Builder checks the chat ID, and the constructor then picks the content URI and SQL
 * selections for the chat kind and for unread-only mode. Each public load call first looks up the
 * oldest unread message. It then queries rows newest-first, with a date bound and a LIMIT, and
 * turns them into a HistoryPage whose messages run oldest-first. The field pageSize is written by
 * queryCursor and read by buildPage, so a cursor must be built before it is turned into a page.
 */
package com.meldalio.joyn.messaging.chat;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.xms.SmsMetadata;
import com.brasavik.rcs.utils.AppUtils;
import com.brasavik.rcs.utils.DatabaseUtils;
import com.brasavik.rcs.utils.DeviceUtils;
import com.brasavik.rcs.utils.DtagMobilBoxUtils;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.ui.TextItem;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.Messages;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.web.WebLinkMetadata;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import timber.log.Timber;

/**
 * Loads chat history from the content provider.
 */
public final class ChatHistoryLoader {

    private Context context;

    /**
     * Set once in the constructor. If the chat ID is none of group, broadcast, single or spam box
     * in normal mode, uri and selection keep their default null.
     */
    private Uri uri;
    private String selection;
    /**
     * Only assigned in normal mode; in unread-only mode findFirstUnreadId returns before this
     * would be used.
     */
    private String unreadSelection;
    /**
     * Recomputed on every queryCursor call and then used by buildPage to cap the rows it turns
     * into messages; 0 means no cap.
     */
    private int pageSize;
    private boolean unreadOnly = false;
    private ChatId chatId = null;

    // cursor page parameters
    private static final int FLAG_LOAD_INITIAL    = 1;
    /**
     * The flags are compared with ==, not tested as bits: FLAG_GET_BEFORE is 2 and FLAG_GET_AFTER
     * is 3.
     */
    private static final int FLAG_GET_BEFORE      = 1 << 1;
    private static final int FLAG_GET_AFTER       = 1 << 1 | 1;

    private static final int PAGE_SIZE_SINGLE_CHAT        = 30;
    private static final int PAGE_SIZE_GROUP_CHAT         = 50;
    /**
     * Used for every unread-only loader, group chats included.
     */
    private static final int PAGE_SIZE_UNREAD_SINGLE_CHAT = 12;

    private ChatHistoryLoader(Builder builder) {
        this.context = builder.context;
        this.chatId = builder.chatId;
        this.unreadOnly = builder.unreadOnly;

        // Unread-only mode treats every chat that is not a group through the general CONTENT_URI,
        // and sets no unreadSelection.
        if (builder.unreadOnly) {
            // selections for unread history
            if (chatId.isGroupChat()) {
                uri = Messages.GROUP_CHAT_CONTENT_URI.buildUpon().appendQueryParameter("chatId", chatId.peer).build();
                selection = " ((type IN (100,14,26,116) AND status NOT IN (2,3,40,20,42,43,44)) OR (type IN (101,15,27,117) AND status NOT IN (20)))";
            } else {
                uri = Messages.CONTENT_URI.buildUpon().appendQueryParameter("contactNumber", chatId.peer).build();
                selection = " ((type IN (6,100,102,12,14,24,26,22,116,107,109) AND status NOT IN (2,3,40,20,42,43,44)) OR (type IN (7,101,103,13,15,25,27,23,117,108,110) AND status NOT IN (20)) OR (type IN (8,9) AND mime_type LIKE 'image%' OR mime_type LIKE 'application/vnd.gsma.rcspushlocation+xml') AND status NOT IN (20,2))";
            }

        } else {

            // selections for normal (all past) history
            if (chatId.isGroupChat()) {
                uri = Messages.GROUP_CHAT_CONTENT_URI.buildUpon().appendQueryParameter("chatId", chatId.peer).build();
                selection = " NOT (type = 2 AND status IN (1,22,21)) AND NOT (type = 5 AND status NOT IN (26,25,13,19))";
                unreadSelection = "type IN (3, 14, 100, 116, 26) AND new = 1";
            } else if (chatId.isBroadcast()) {
                uri = Messages.BROADCAST_CONTENT_URI.buildUpon().appendQueryParameter("chatId", chatId.peer).build();
                // A null selection returns all rows; appendCondition then uses the added condition
                // alone.
                selection = null;
                unreadSelection = "type NOT IN (113) AND new = 1";
            } else if (chatId.isSingleChat() || chatId.isSpamBox()) {
                // Single and spam-box chats read from the SMS URI when alternative messaging is
                // available. The same is_spam flag then keeps the spam box and the normal chat
                // apart in both selections.
                uri = RcsSettings.getInstance().isAlternativeMessagingAvailable()
                        ? Messages.SMS_CONTENT_URI
                        : Messages.CONTENT_URI;
                uri = uri.buildUpon().appendQueryParameter("contactNumber", chatId.peer).build();
                selection = "is_spam = " + (chatId.isSpamBox() ? "1" : "0")
                        + " AND type NOT IN (2,107,108,109,110,111,112,8,9)";
                unreadSelection = "is_spam = " + (chatId.isSpamBox() ? "1" : "0")
                        + " AND type IN (0,12,6,24,22,10,102) AND new = 1";
            }
        }
    }

    public static class Builder {
        private Context context = null;
        private boolean unreadOnly = false;
        private ChatId chatId = null;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setUnreadOnly() {
            this.unreadOnly = true;
            return this;
        }

        public Builder setChatId(ChatId chatId) {
            this.chatId = chatId;
            return this;
        }

        public ChatHistoryLoader build() {
            // Returns null instead of throwing, so callers must check the result. This check also
            // guarantees the constructor a non-null chatId.
            if (this.chatId == null || !this.chatId.isValid()) {
                Timber.w("Unable to build loader: chat ID not set");
                return null;
            }

            return new ChatHistoryLoader(this);
        }
    }


    /**
     * Query the content provider for a history cursor
     *
     * @param id             the date reference for paging
     * @param pagingFlag     the paging flag
     * @param limit          the query limiter
     * @param deletedRecords record ids used to filter the query, may be null
     * @return @Nullable the cursor or null
     */

    private Cursor queryCursor(Long id, int pagingFlag, boolean limit, List<Long> deletedRecords) {
        // For a non-group peer that passes this check on an XMS-capable device, no cursor is made,
        // and buildPage then yields a null page.
        if (!chatId.isGroupChat() && DeviceUtils.isXmsSupported() && DtagMobilBoxUtils.isDtMobilboxProContact(context, chatId.peer)) {
            return null;
        }

        // Broadcast and spam-box chats get 0, which drops both the SQL LIMIT and the row cap in
        // buildPage.
        if (unreadOnly) {
            pageSize = PAGE_SIZE_UNREAD_SINGLE_CHAT;
        } else if (chatId.isGroupChat()) {
            pageSize = PAGE_SIZE_GROUP_CHAT;
        } else if (chatId.isSingleChat()) {
            pageSize = PAGE_SIZE_SINGLE_CHAT;
        } else {
            pageSize = 0;
        }

        String historySelection = selection;
        // An initial load with unread messages skips the date bound and widens the page so that
        // all unread rows fit. Example: a single chat with 5 unread gives pageSize 35 and LIMIT
        // 36. An initial load with no unread messages matches neither paging branch, so it also
        // has no date bound.
        int unreadCount = RcsApplication.getRcsComponent().getChatManager().getUnreadCount(chatId);
        // try to determine pageSize, load a large page if there are unread messages
        if (!(pagingFlag == FLAG_LOAD_INITIAL && unreadCount > 0)) {
            if (pagingFlag == FLAG_GET_BEFORE) {
                if (id != null && id > 0L) {
                    historySelection = appendCondition(historySelection, "_date < " + id);
                } else {
                    Timber.d("Error getting history cursor. Can't get cursor for previous messages, the reference is invalid.");
                    return null;
                }
            } else if (pagingFlag == FLAG_GET_AFTER) {
                if (id != null && id > 0L) {
                    historySelection = appendCondition(historySelection, "_date > " + id);
                } else {
                    Timber.d("Error getting history cursor. Can't get cursor for next messages, the reference is invalid.");
                    return null;
                }
            }
        } else {
            // enlarge the page by the number of unread messages
            pageSize += unreadCount;
        }

        if (deletedRecords != null && !deletedRecords.isEmpty()) {
            // Narrows the query with a clause built from deletedRecords on _id; empty or null
            // lists add nothing.
            historySelection = appendCondition(historySelection, DatabaseUtils.compileInClause("_id", deletedRecords, true));
        }
        // One row beyond pageSize is asked for so buildPage can tell whether more exist. Example:
        // pageSize 30 and 31 rows returned means the loop stops at row 30 with the cursor not
        // last, so hasMore is true. The LIMIT rides inside the sort order string.
        final String sortOrder = "_date DESC "
                + (limit && pageSize > 0 ? " LIMIT " + (pageSize + 1) : "");

        return context.getContentResolver().query(uri, null, historySelection, null, sortOrder);
    }

    private static String appendCondition(String base, String condition) {
        return base == null ? condition : base + " AND " + condition;
    }

    /**
     * Rows arrive newest-first, and each row's messages are inserted at index 0, so the finished
     * list is oldest-first. The row cap is tested before moveToNext, so the cursor stays on the
     * last row used, and hasMore is true only when unread rows remain. Rows that parse to null are
     * not counted. Any exception is logged and ends the loop, leaving the messages gathered so
     * far, and the cursor is always closed. An empty cursor gives an empty page with hasMore
     * false.
     */
    private HistoryPage buildPage(Cursor cursor, HistoryId firstUnreadId, boolean limit) {
        if (cursor == null) {
            return null;
        }

        HistoryPage result = null;

        try {
            result = new HistoryPage();
            if (cursor.moveToFirst()) {
                // counts the cursor rows that produced messages
                int rowCount = 0;
                do {
                    List<ChatMessage> messages = parseMessages(cursor, firstUnreadId);
                    if (messages != null) {
                        result.messages.addAll(0, messages);
                        rowCount++;
                    }
                } while ((!limit || pageSize <= 0 || rowCount < pageSize) && !cursor.isLast() && cursor.moveToNext());
                result.hasMore = !cursor.isLast();
            }
        } catch (Exception e) {
            Timber.d(e, "Error loading history messages!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Column 7 holds the link metadata; a string is returned as is, a blob is decoded as UTF-8,
     * and any other type (such as NULL) gives an empty string.
     */
    private static String readMetadata(@NonNull Cursor cursor) {
        int metadataType = cursor.getType(7);
        String metadata = "";
        if (metadataType == Cursor.FIELD_TYPE_STRING) {
            metadata = cursor.getString(7);
        } else if (metadataType == Cursor.FIELD_TYPE_BLOB) {
            try {
                metadata = new String(cursor.getBlob(7), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Timber.d(e, "Couldn't encode BLOB metadata. Returning empty string. ");
            }
        }
        return metadata;
    }

    // Messages carrying web links may be split into the message itself and one extra message per link metadata.
    private List<ChatMessage> parseMessages(Cursor cursor, HistoryId firstUnreadId) throws IllegalArgumentException {
        // A null result means the row is skipped, and buildPage does not count it. Vcards are also
        // skipped in unread-only mode.
        ChatMessage message = RcsApplication.getRcsComponent().getGroupChatApi().fromCursor(cursor);

        if (message == null || (unreadOnly && message.isVcard())) {
            Timber.d("Skip parsing cursor. { message: %1$s }", message);
            return null;
        }

        // Only the row whose ID matches the oldest unread one gets the flag; with a null
        // firstUnreadId (unread-only mode or hasMessages) no row gets it.
        message.setRead(message.getHistoryId().equals(firstUnreadId));

        if (message.isMessage() || message.isVcard()) {
            String text = message.getContent().trim();
            // Vcard metadata is looked up by record ID through SmsMetadata, and other messages
            // take it from column 7 of the same row.
            WebLinkMetadataList metadataList = WebLinkMetadataList.fromJson(message.isVcard()
                    ? SmsMetadata.getLinksMetadata(message.getHistoryId().getRecordId())
                    : readMetadata(cursor));
            // Without parsed metadata, a fetch is scheduled and the message is returned alone.
            if (metadataList == null || metadataList.getMetadataList() == null) {
                // fetch metadata
                MetadataFetchScheduler.fetchMetadata(message.getHistoryId(), text);
            } else {
                // A message whose whole text is a URL keeps a single entry on itself; with zero or
                // several entries it is returned without metadata.
                if (StringUtils2.isWebUrl(text)) {
                    // a single metadata entry is attached to the message itself
                    if (metadataList.getMetadataList().size() == 1) {
                        message.setMetadata(metadataList.getMetadataList().get(0));
                    }
                } else {
                    // The original comes first, so after buildPage's addAll at index 0 its link
                    // messages still follow it. Example: two entries with one failed gives a list
                    // of two. Each added message gets a temporary history ID, so it never matches
                    // firstUnreadId.
                    List<ChatMessage> result = new ArrayList<>();
                    result.add(message);

                    // one extra message per displayable link metadata, sharing the original message's data
                    for (WebLinkMetadata entry : metadataList.getMetadataList()) {
                        if (!entry.isFailed() && TextItem.hasWebLinkInfo(entry)) {
                            ChatMessage partial = new ChatMessage.ChatMessageBuilder()
                                    .setHistoryId(HistoryId.createTemporary())
                                    .setContact(message.getContact())
                                    .setLocalTimestamp(message.getLocalTimestamp())
                                    .setServerTimestamp(message.getServerTimestamp())
                                    .setContent(entry.getUrl())
                                    .setMessageType(message.getMessageType())
                                    .setStatus(message.getStatus())
                                    .setMimeType(message.getMimeType())
                                    .setMetadata(entry)
                                    .build();
                            result.add(partial);
                        }
                    }

                    return result;
                }
            }
        }
        // compose message in a singleton list (to have the return value consistent)
        return Collections.singletonList(message);
    }

    /**
     * Read the first unread message id once before loading paging if not unreadOnly
     *
     * @return firstUnread message
     */
    private HistoryId findFirstUnreadId() {
        if (unreadOnly) {
            return null;
        }

        // Without READ_SMS there is no unread marker, and every loaded message is left unflagged.
        if (!AppUtils.hasPermissions(context, "android.permission.READ_SMS")) {
            Timber.e("Can't get first unread id, missing READ_SMS permission");
            return null;
        }

        // query with "only_unread = true"
        Cursor cursor = context.getContentResolver().query(uri.buildUpon().appendQueryParameter("only_unread", "true").build(),
                null, unreadSelection, null, "_date ASC  LIMIT 1");
        HistoryId result = null;

        if (cursor != null) {
            if (cursor.moveToNext()) {
                // Column 0 is read as the record ID and column 1 as the message type code.
                // Together they form the ID that parseMessages compares against.
                int recordId = cursor.getInt(0);
                result = HistoryId.of(ChatMessageType.fromCode(cursor.getInt(1)), recordId);
            }
            cursor.close();
        }

        return result;
    }

    /**
     * No limit is applied, so every row newer than the reference is returned. A reference of 0 or
     * less yields a null page.
     */
    public HistoryPage loadNext(long reference) {
        HistoryId unreadId = findFirstUnreadId();
        return buildPage(queryCursor(reference, FLAG_GET_AFTER, false, null), unreadId, false);
    }

    public HistoryPage loadPrevious(long reference, boolean limit) {
        HistoryId unreadId = findFirstUnreadId();
        return buildPage(queryCursor(reference, FLAG_GET_BEFORE, limit, null), unreadId, limit);
    }

    public HistoryPage loadPreviousFiltered(long reference, boolean limit, List<Long> deletedRecords) {
        HistoryId unreadId = findFirstUnreadId();
        return buildPage(queryCursor(reference, FLAG_GET_BEFORE, limit, deletedRecords), unreadId, limit);
    }

    /**
     * Passes no reference, so the page starts at the newest rows, widened by the unread count when
     * there is one.
     */
    public HistoryPage loadInitial(boolean limit) {
        HistoryId unreadId = findFirstUnreadId();
        return buildPage(queryCursor(null, FLAG_LOAD_INITIAL, limit, null), unreadId, limit);
    }

    public boolean hasMessages() {
        // Looks only at the newest matching row. If that row parses to null, for example a vcard
        // in unread-only mode, the result is false even when older rows exist.
        Cursor c = context.getContentResolver().query(uri, null, selection, null, "_date DESC LIMIT 1 ");
        boolean result = false;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // the row only counts if it parses to a message
                    result = parseMessages(c, null) != null;
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    /**
     * Messages are in ascending date order. hasMore tells the caller whether another call will
     * find more rows beyond this limited page.
     */
    public final class HistoryPage {
        public List<ChatMessage> messages = new ArrayList<>(0);
        public boolean hasMore = false;
    }
}
