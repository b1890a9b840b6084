package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;

/**
 * Event that an incoming message in a chat has been read.
 */
public final class ChatMessagesReadEvent extends ChatEvent {
    /**
     * Constructor
     */
    public ChatMessagesReadEvent(ChatId chatId) {
        // No message id is carried; the event is scoped to the whole chat.
        super(chatId);
    }
}
