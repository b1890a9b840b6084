package com.meldalio.joyn.common.ui.widget;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.util.SparseIntArray;

import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.ConversationType;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A cursor that combines the chat threads and the chat messages found when searching the chat history,
 * with a header position at the start of each section.
 */
public final class SearchResultCursor extends MergeCursor {

    /**
     * Recomputed on every move. True when the columns at the current position equal those of the
     * message cursor.
     */
    private boolean columnsMatch;
    /**
     * Maps the position of the first row of a section to the string resource of its header. A
     * header shares its position with that row and adds no row of its own.
     */
    private SparseIntArray headerPositions = new SparseIntArray();
    private final Cursor messageCursor;

    /**
     * messageCursor is null when there are no matching messages, and the merged cursor then holds
     * only the thread rows.
     */
    private SearchResultCursor(Cursor threadCursor, Cursor messageCursor, SparseIntArray headerPositions) {
        super(new Cursor[] { threadCursor, messageCursor });
        this.messageCursor = messageCursor;
        this.headerPositions = headerPositions;
    }

    /**
     * Searches the thread cursor for the keyword and merges the matching threads with the message cursor.
     * @param threadCursor the chat threads to search
     * @param keyword the term to search for
     * @param messageCursor the matching chat messages, may be null
     * @return the merged cursor
     */
    public static SearchResultCursor search(Cursor threadCursor,
                                            String keyword,
                                            Cursor messageCursor) {
        SparseIntArray headerPositions = new SparseIntArray();
        // The result keeps the thread cursor's columns, so matching thread rows are copied with
        // the same layout.
        MatrixCursor result = new MatrixCursor(threadCursor.getColumnNames());
        String[] columnNames = threadCursor.getColumnNames();

        ArrayList<Object[]> groupChats = new ArrayList<>();
        ArrayList<Object[]> singleChats = new ArrayList<>();

        // An empty thread cursor gives no thread rows and no thread headers.
        if (threadCursor.moveToFirst()) {
            do {
                // Throws IllegalArgumentException if the thread cursor lacks th_type, msg_from or
                // th_subject.
                int typeColumn = threadCursor.getColumnIndexOrThrow("th_type");
                int numberColumn = threadCursor.getColumnIndexOrThrow("msg_from");
                int subjectColumn = threadCursor.getColumnIndexOrThrow("th_subject");
                // Type 2 marks a group chat. Any other value is treated as a single chat.
                boolean isGroupChat = threadCursor.getInt(typeColumn) == 2;
                String contactNumber = threadCursor.getString(numberColumn);
                // Name and subject are lowercased but the keyword is not, so the match ignores
                // case only when the caller passes a lowercase keyword.
                String displayName = RcsApplication.getRcsComponent().getContactsService().getDisplayName(contactNumber).toLowerCase();
                String subject = threadCursor.getString(subjectColumn);
                // A null subject is treated as empty, so a group chat without a subject never
                // matches a non-empty keyword.
                String displaySubject = subject != null ? subject.toLowerCase() : "";
                // If the term occurs in the displayName (single chat) or subject (group chat)
                if (isGroupChat && displaySubject.contains(keyword) ||
                        !isGroupChat && displayName.contains(keyword)) {
                    Object[] resultRow = new Object[columnNames.length];
                    for (int i = 0; i < resultRow.length; i++) {
                        // Every column is read as a string, so numeric columns are stored as text
                        // in the matrix cursor.
                        resultRow[i] = threadCursor.getString(i);
                    }
                    if (isGroupChat) {
                        groupChats.add(resultRow);
                    }
                    else {
                        singleChats.add(resultRow);
                    }
                }
            } while(threadCursor.moveToNext());
        }
        // Section order is single chats, then group chats, then messages. Example: 3 single and 2
        // group matches plus messages give headers at 0, 3 and 5.
        if (!singleChats.isEmpty()) {
            headerPositions.put(0, R.string.history_searching_chats_header);
        }
        for (Object[] row : singleChats) {
            result.addRow(row);
        }
        if (!groupChats.isEmpty()) {
            headerPositions.put(result.getCount(), R.string.history_searching_gchats_header);
        }
        for (Object[] row : groupChats) {
            result.addRow(row);
        }
        // An empty message cursor is dropped, so no messages header is added and isMessagePosition
        // stays false.
        if (messageCursor != null && messageCursor.getCount() > 0) {
            headerPositions.put(result.getCount(), R.string.history_searching_messages_header);
            return new SearchResultCursor(result, messageCursor, headerPositions);
        }
        else {
            return new SearchResultCursor(result, null, headerPositions);
        }
    }

    /**
     * Tells if the columns at the current position match those of the message cursor.
     */
    public final boolean isColumnsMatch() {
        return columnsMatch;
    }

    /**
     * Tells if the given position represents a chat message rather than a chat thread.
     * @param position the position to check
     */
    public final boolean isMessagePosition(int position) {
        // Message rows start at the position keyed by the messages header.
        int messageIndex = headerPositions.indexOfValue(R.string.history_searching_messages_header);
        return messageCursor != null
                && messageIndex >= 0
                && position >= headerPositions.keyAt(messageIndex);
    }

    /**
     * Compares the chat type of the selected item to the given type.
     * @param type the type to compare with
     */
    public final boolean matchesChatType(ConversationType type) {
        // Compares the chat type of the current position, not of a given one. getChatType never
        // returns null.
        return getChatType().equals(type);
    }

    /**
     * Returns the chat message of this position or null if the position does not correspond to a
     * message.
     * @param position the position of the message
     */
    public final ChatMessage getChatMessage(int position) {
        // Moves the cursor temporarily and restores it. onMove recomputes columnsMatch both times,
        // so on return it reflects the original position again.
        if (!isMessagePosition(position)) {
            return null;
        }
        int currentPosition = getPosition();
        moveToPosition(position);
        // fromCursor reads the current row, which is why the move must come first.
        ChatMessage message = RcsApplication.getRcsComponent().getGroupChatApi().fromCursor(this);
        moveToPosition(currentPosition);
        return message;
    }

    /**
     * Tells if the current position is a header position.
     */
    public final boolean isHeaderPosition() {
        // -1 means no header at this position.
        return headerPositions.get(getPosition(), -1) != -1;
    }

    /**
     * Returns the type of the chat message at the given position, or null if the position does not
     * correspond to a message.
     * @param position the position of the message
     */
    public final ChatMessageType getChatInfo(int position) {

        ChatMessage message = getChatMessage(position);
        if (message == null) {
            return null;
        }
        return message.getMessageType();
    }

    /**
     * Returns the header string if the current position is a header position, else null
     */
    public final String getHeaderText() {
        Integer index = headerPositions.get(getPosition(), -1);
        if (index == -1) {
            return null;
        }
        return RcsApplication.getInstance().getString(index);
    }

    /**
     * Returns the column value for the message_id if the current position is a message, else null.
     */
    public final String getMessageId() {
        if (!columnsMatch) {
            return null;
        }
        // The index comes from messageCursor. It is valid here only because columnsMatch
        // guarantees this cursor has the same column layout.
        return getString(messageCursor
                .getColumnIndexOrThrow("message_id"));
    }

    /**
     * Returns the column value for the contact if the current position is a message, else null.
     */
    public final String getContact() {
        if (!columnsMatch) {
            return null;
        }
        return getString(messageCursor.getColumnIndexOrThrow("contact"));
    }

    /**
     * Returns the column value for the chat_id if the current position is a message, else null.
     */
    public final String getChatId() {
        if (!columnsMatch) {
            return null;
        }
        return getString(messageCursor.getColumnIndexOrThrow("chat_id"));
    }

    /**
     * Returns the column value for the server_date if the current position is a message, else -1.
     */
    public final long getServerDate() {
        if (!columnsMatch) {
            return -1L;
        }
        return getLong(messageCursor.getColumnIndexOrThrow("server_date"));
    }

    /**
     * Returns the column value for the data of the message if the current position is a message, else null.
     */
    public final String getDataPath() {
        if (!columnsMatch) {
            return null;
        }
        return getString(messageCursor.getColumnIndexOrThrow("_data"));
    }

    /**
     * Returns the {@link ConversationType} of the current position if it is a message, else returns {@link ConversationType#UNKNOWN}.
     */
    public final ConversationType getChatType() {
        // Outside the message section -1 is passed to the EventLogData checks instead of a column
        // value.
        int type = !columnsMatch ? -1 : getInt(messageCursor.getColumnIndexOrThrow("type"));
        if (EventLogData.isSingleChatEvent(type)) {
            return ConversationType.SINGLE_CHAT;
        }

        if (EventLogData.isBroadcastEvent(type)) {
            return ConversationType.BROADCAST;
        }

        if (EventLogData.isGroupChatEvent(type)) {
            return ConversationType.GROUP_CHAT;
        }
        return ConversationType.UNKNOWN;
    }

    @Override
    public final boolean onMove(int oldPosition, int newPosition) {
        // super.onMove runs first so the active sub-cursor is switched before its column names are
        // read.
        boolean onMove = super.onMove(oldPosition, newPosition);
        String[] columnNames = getColumnNames();
        columnsMatch = columnNames != null && messageCursor != null && Arrays.equals(columnNames, messageCursor.getColumnNames());
        return onMove;
    }
}
