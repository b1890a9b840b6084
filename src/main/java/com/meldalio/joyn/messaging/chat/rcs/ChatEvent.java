package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;

/**
 * Base class for all events related to a chat objects. A chat event
 * is an event that is scoped to a particular chat with a unique and persistent
 * chat identifier.
 */
public abstract class ChatEvent {
    /**
     * This is final and set once; every event type reaches it through getChatId().
     */
    private final ChatId chatId;
    
    /**
     * Constructor.
     * @param chatId chat scope of the event.
     */
    public ChatEvent(ChatId chatId) {
        // Null is not rejected, so getChatId() can return null.
        this.chatId = chatId;
    }
    
    /**
     * Retrievest the chat scope of the event.
     * @return  chat scope
     */
    public final ChatId getChatId() {
        return chatId;
    }
}
