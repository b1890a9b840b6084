package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;

/**
 * Event that is signalled when another participant joins the group chat
 */
public final class ParticipantJoinedEvent extends ParticipantsEvent {
    /**
     * Constructor.
     */
    public ParticipantJoinedEvent(ChatId chatId, String phoneNumber) {
        // One number is passed on, and the base class wraps it into a list.
        super(chatId, phoneNumber);
    }
}
