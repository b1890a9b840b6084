/*
 * Chat-history event that adds a retry count to the chat and history ids: the count is fixed at
 * construction and read back through getRetryCount.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

public final class ChatHistoryCountEvent extends ChatHistoryEvent {

    private final int retryCount;

    public ChatHistoryCountEvent(ChatId chatId, HistoryId historyId, int retryCount) {
        super(chatId, historyId);
        this.retryCount = retryCount;
    }

    public final int getRetryCount() {
        return retryCount;
    }
}
