package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

/**
 * Event that signals that an existing database entry has to be updated.
 */
public final class HistoryReferenceEvent extends ChatEvent {
    /**
     * Only the identifier of the entry is carried; the new contents are not part of the event.
     */
    private final HistoryId historyId;

    /**
     * Constructor
     *
     * @param chatID chat identifier
     * @param historyId identifier of the history entry
     */
    public HistoryReferenceEvent(ChatId chatID, HistoryId historyId) {
        super(chatID);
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
