/*
 * Carries a participant's number and display name for one chat, with the chat scope kept by
 * ChatEvent.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;

/**
 * Event that signals an update in participants information.
 */
public final class ParticipantInfoEvent extends ChatEvent {
    /**
     * Both values are stored as given, without checks for null or empty.
     */
    private final String participantNumber;
    private final String displayName;

    /**
     * Constructor.
     */
    public ParticipantInfoEvent(ChatId chatId, String participantNumber, String displayName) {
        super(chatId);
        this.participantNumber = participantNumber;
        this.displayName = displayName;
    }
}
