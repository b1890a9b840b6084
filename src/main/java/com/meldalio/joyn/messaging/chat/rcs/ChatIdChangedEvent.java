package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;

/**
 * Event that indicates that a chat identifier has changed.
 */
public final class ChatIdChangedEvent extends ChatEvent {
    /**
     * The base chatId holds the old identifier; only this field holds the new one.
     */
    private final ChatId newChatId;

    /**
     * Constructor
     *
     * @param oldChatId old chat identifier
     * @param newChatId new chat identifier
     */
    public ChatIdChangedEvent(ChatId oldChatId, ChatId newChatId) {
        // getChatId() on this event returns the old identifier, not the new one.
        super(oldChatId);
        this.newChatId = newChatId;
    }

    public final ChatId getNewChatId() {
        return newChatId;
    }
}
