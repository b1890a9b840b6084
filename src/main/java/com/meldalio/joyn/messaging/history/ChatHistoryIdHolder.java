/*
 * Immutable pairing of a single HistoryId with the ChatId it belongs to; both values are set once
 * in the constructor and then only read.
 */
package com.meldalio.joyn.messaging.history;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

public final class ChatHistoryIdHolder extends BaseChatIdHolder {
    private final HistoryId historyId;

    public ChatHistoryIdHolder(ChatId chatId, HistoryId historyId) {
        super(chatId);
        this.historyId = historyId;
    }

    public final HistoryId getHistoryId() {
        return historyId;
    }
}
