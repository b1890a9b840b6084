package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

/**
 * Event that is signalled after a specific step in the history database handling was performed.
 */
public class HistoryEvent extends ChatEvent {
    /**
     * This class is not final, unlike its sibling events; FileTransferEvent extends it.
     */
    private final HistoryId historyId;
    private final int transferType;

    public HistoryEvent(ChatId chatId, HistoryId historyId, int transferType) {
        super(chatId);
        this.historyId = historyId;
        // The transfer type is stored unvalidated; subclasses choose the value.
        this.transferType = transferType;
    }

    public final HistoryId getHistoryId() {
        return historyId;
    }

    public final int getTransferType() {
        return transferType;
    }
}
