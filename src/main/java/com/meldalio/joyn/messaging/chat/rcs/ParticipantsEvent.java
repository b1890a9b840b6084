package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;

import java.util.List;
import kotlin.collections.CollectionsKt;

/**
 * Base class for events about participants in a group chat.
 */
public abstract class ParticipantsEvent extends ChatEvent {
    private final List<String> participants;

    /**
     * Single-participant constructor.
     */
    public ParticipantsEvent(ChatId chatId, String participantNumber) {
        // The single number is wrapped before it reaches the list constructor, so both
        // constructors end up storing a list.
        this(chatId, CollectionsKt.listOf(participantNumber));
    }

    /**
     * Multi-participant constructor.
     */
    public ParticipantsEvent(ChatId chatId, List<String> participantNumber) {
        super(chatId);
        // The list is stored by reference; getParticipants() returns this same instance.
        this.participants = participantNumber;
    }

    /**
     * Retrieves the list participants associated with this event.
     * @return  list of participants.
     */
    public final List<String> getParticipants() {
        return participants;
    }
}
