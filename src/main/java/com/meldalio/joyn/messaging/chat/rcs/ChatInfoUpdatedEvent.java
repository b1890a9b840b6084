package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;

/**
 * Invalidation event for group chat info.
 */
public final class ChatInfoUpdatedEvent extends ChatEvent {
    /**
     * Constructor
     *
     * @param chatId group chat
     */
    public ChatInfoUpdatedEvent(ChatId chatId) {
        // The chat is passed as given; nothing checks that it is a group chat.
        super(chatId);
    }
}
