package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

/**
 * Event that indicates that an existing database entry has to be deleted.
 */
public final class HistoryDeleteEvent extends ChatEvent {
    /**
     * Only the identifier is carried; the deletion itself happens wherever the event is handled.
     */
    private final HistoryId historyId;

    /**
     * Constructor
     *
     * @param chatId global chat identifier
     * @param historyId history entry identifier
     */
    public HistoryDeleteEvent(ChatId chatId, HistoryId historyId) {
        super(chatId);
        // This is stored as given; null is not rejected.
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
