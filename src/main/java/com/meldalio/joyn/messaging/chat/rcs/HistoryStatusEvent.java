package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

/**
 * Event that signals the status of a message.
 */
public final class HistoryStatusEvent extends ChatEvent {
    private final HistoryId historyId;
    /**
     * The status is any int the caller passes; no range is enforced here.
     */
    private final int status;

    /**
     * Constructor
     *
     * @param historyId message identifier
     * @param status status of the message
     */
    public HistoryStatusEvent(ChatId chatID, HistoryId historyId, int status) {
        // The chat scope goes to ChatEvent; the message id and status are kept locally.
        super(chatID);
        this.historyId = historyId;
        this.status = status;
    }

    /**
     * Retrieves the identifier of the message
     * @return  history entry ID
     */
    public final HistoryId getHistoryId() {
        return historyId;
    }

    /**
     * Retrieves the status associated with the message
     */
    public final int getStatus() {
        return status;
    }

}
