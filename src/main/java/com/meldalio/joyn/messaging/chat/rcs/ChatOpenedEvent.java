package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;

/**
 * Event that indicates that a particular chat is currently opened.
 */
public final class ChatOpenedEvent extends ChatEvent {
    /**
     * Constructor.
     */
    public ChatOpenedEvent(ChatId chatId) {
        // The chat scope is passed through unchanged to ChatEvent.
        super(chatId);
    }
}
