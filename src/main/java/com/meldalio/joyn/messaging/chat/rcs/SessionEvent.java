/*
 * Chat-history event that also names a session id, a string stored at construction and read back
 * with getSessionId.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

public final class SessionEvent extends ChatHistoryEvent {

    private final String sessionId;

    public SessionEvent(ChatId chatId, HistoryId historyId, String sessionId) {
        super(chatId, historyId);
        this.sessionId = sessionId;
    }

    public final String getSessionId() {
        return sessionId;
    }
}
