package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;

import java.util.List;
import kotlin.collections.CollectionsKt;

/**
 * Event that signals that a list of participants were successfully added to the chat
 */
public final class ParticipantsAddedEvent extends ParticipantsEvent {
    private final boolean singleParticipant;

    /**
     * Single-participant constructor
     */
    public ParticipantsAddedEvent(ChatId chatId, String phoneNumber) {
        // This is the only path that sets singleParticipant to true.
        this(chatId, CollectionsKt.listOf(phoneNumber), true);
    }

    /**
     * Two-argument constructor.
     */
    private ParticipantsAddedEvent(ChatId chatId, List<String> phoneNumbers) {
        // Any list passed this way is flagged as not a single participant, even if it holds one
        // entry.
        this(chatId, phoneNumbers, false);
    }

    /**
     * Public access to the two-argument constructor; the byte parameter is only a marker.
     */
    public ParticipantsAddedEvent(ChatId chatId, List<String> phoneNumbers, byte marker) {
        // The marker value is ignored; every byte gives the same result as the private list
        // constructor.
        this(chatId, phoneNumbers);
    }

    private ParticipantsAddedEvent(ChatId chatId, List<String> phoneNumber, boolean singleParticipant) {
        // The list is held by ParticipantsEvent, which returns it unchanged from
        // getParticipants().
        super(chatId, phoneNumber);
        this.singleParticipant = singleParticipant;
    }

    public final boolean isSingleParticipant() {
        return singleParticipant;
    }
}
