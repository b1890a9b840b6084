/*
 * Carries a chat id and a history id like ChatHistoryEvent, but extends ChatEvent directly, so it
 * is not an instance of ChatHistoryEvent and instanceof checks for that type do not match it.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

public final class HistoryEvent2 extends ChatEvent {

    private final HistoryId historyId;

    public HistoryEvent2(ChatId chatId, HistoryId historyId) {
        super(chatId);
        this.historyId = historyId;
    }

    public final HistoryId getHistoryId() {
        return historyId;
    }
}
