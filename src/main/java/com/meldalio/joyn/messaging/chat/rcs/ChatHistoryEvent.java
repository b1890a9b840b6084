/*
 * Abstract ChatEvent that adds a history id. The id is set once in the constructor and read
 * through a final getter that subclasses cannot override.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

public abstract class ChatHistoryEvent extends ChatEvent {

    private final HistoryId historyId;

    public ChatHistoryEvent(ChatId chatId, HistoryId historyId) {
        super(chatId);
        this.historyId = historyId;
    }

    public final HistoryId getHistoryId() {
        return historyId;
    }
}
