package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;

/**
 * Event that signals that the IM session has been started successfully
 */
public final class SessionEstablishedEvent extends ChatEvent {
    /**
     * Event constructor
     */
    public SessionEstablishedEvent(ChatId chatId) {
        // Only the chat is carried; the session id is not part of the event.
        super(chatId);
    }
}
