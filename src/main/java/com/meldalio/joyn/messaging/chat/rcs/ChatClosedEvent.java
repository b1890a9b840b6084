package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;

/**
 * Event that indicates that a chat has been closed.
 */
public final class ChatClosedEvent extends ChatEvent {
    /**
     * Constructor
     */
    public ChatClosedEvent(ChatId chatId) {
        // Only the chat scope is stored; the event carries no close reason.
        super(chatId);
    }
}
