package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;

import java.util.List;

/**
 * Event that signals that a list of participants could not be successfully added to the chat.
 */
public final class ParticipantsAddFailedEvent extends ChatEvent {
    /**
     * The list is stored as given, not copied, so later changes by the caller show through.
     */
    private final List<String> phoneNumbers;
    
    /**
     * Constructor.
     */
    public ParticipantsAddFailedEvent(ChatId chatID, List<String> phoneNumbers) {
        super(chatID);
        // This is kept by reference; the chat scope is held by ChatEvent.
        this.phoneNumbers = phoneNumbers;
    }
    
}
