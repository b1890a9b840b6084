package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;

/**
 * Event that is signalled when another participant leaves the group chat
 */
public final class ParticipantLeftEvent extends ParticipantsEvent {
    /**
     * Constructor
     */
    public ParticipantLeftEvent(ChatId chatId, String phoneNumber) {
        // This uses the single-number path, the same as ParticipantJoinedEvent.
        super(chatId, phoneNumber);
    }
}
