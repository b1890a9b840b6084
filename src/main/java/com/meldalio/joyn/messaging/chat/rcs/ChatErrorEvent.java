package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;

/**
 * Event that holds a chat specific error code.
 */
public final class ChatErrorEvent extends ChatEvent {
    private final ChatErrorType error;

    /**
     * Constructor.
     */
    public ChatErrorEvent(ChatId chatId, ChatErrorType error) {
        // The error is stored as given; null is not rejected.
        super(chatId);
        this.error = error;
    }

    /**
     * Convenience method to retrieve the error code.
     * @return  error code
     */
    public final ChatErrorType getError() {
        return error;
    }
}
