package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;

/**
 * Event that indicates that a chat should to be unblocked.
 */
public final class ChatUnlockedEvent extends ChatEvent {
    /**
     * Constructor
     */
    public ChatUnlockedEvent(ChatId chatID) {
        // The chat is passed to the base class unchanged; no other state is kept.
        super(chatID);
    }

}
