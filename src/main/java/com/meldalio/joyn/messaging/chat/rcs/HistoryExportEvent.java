package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

/**
 * Event that indicates that the entry with the provided identifier needs to be exported.
 */
public final class HistoryExportEvent extends ChatEvent {
    /**
     * Only the entry id is carried; the export destination is not part of the event.
     */
    private final HistoryId historyId;

    /**
     * Constructor
     *
     * @param chatId group or one-to-one chat identifier
     * @param historyId identifier of the message
     */
    public HistoryExportEvent(ChatId chatId, HistoryId historyId) {
        super(chatId);
        // This is stored as given; null is not rejected.
        this.historyId = historyId;
    }

    /**
     * Retrieves the identifier of the message.
     */
    public final HistoryId getHistoryId() {
        return historyId;
    }
}
