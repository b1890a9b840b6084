package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

/**
 * Event that signals an update to an existing database entry.
 */
public final class HistoryAckEvent extends ChatEvent {
    /**
     * This holds the same kind of reference as HistoryReferenceEvent, but it is a separate type,
     * so it reaches different handlers.
     */
    private final HistoryId historyId;

    /**
     * Constructor
     *
     * @param chatId global chat identifier
     * @param historyId history entry identifier
     */
    public HistoryAckEvent(ChatId chatId, HistoryId historyId) {
        super(chatId);
        // This is stored as given; no null check.
        this.historyId = historyId;
    }

    /**
     * Retrieves the identifier of the history entry
     * @return history entry ID
     */
    public final HistoryId getHistoryId() {
        return historyId;
    }
}
