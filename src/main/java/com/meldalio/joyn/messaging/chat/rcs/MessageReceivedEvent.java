package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

/**
 * Message received event.
 */
public final class MessageReceivedEvent extends ChatEvent {
    /**
     * Every field is final and set in the constructor, so handlers see fixed values.
     */
    private final String originator;
    private final String text;
    private final HistoryId historyId;
    private final long timestamp;

    /**
     * Constructor
     *
     * @param chatId global chat identifier
     * @param originator message originator
     * @param text message text
     * @param historyId identifier the message was assigned in the database
     * @param timestamp date on which the message was sent
     */
    public MessageReceivedEvent(ChatId chatId, String originator, String text, HistoryId historyId, long timestamp) {
        // The chat scope goes to ChatEvent; the text and metadata are stored unchanged.
        super(chatId);
        this.originator = originator;
        this.text = text;
        this.historyId = historyId;
        // The timestamp is kept exactly as passed; nothing converts or checks it.
        this.timestamp = timestamp;
    }

    public final String getOriginator() {
        return originator;
    }

    public final String getText() {
        return text;
    }

    public final HistoryId getHistoryId() {
        return historyId;
    }

    public final long getTimestamp() {
        return timestamp;
    }
}
