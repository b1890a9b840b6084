/*
 * Carries one message's history identifier together with its new messaging technology type, scoped
 * to a chat through ChatEvent.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

/**
 * Event that is signalled when the messaging technology for an existing message changes.
 */
public final class MessagingTechEvent extends ChatEvent {
    private final HistoryId historyId;
    private final AlternativeMessagingManager.TechType techType;

    /**
     * Constructor.
     */
    public MessagingTechEvent(ChatId chatId, HistoryId historyId, AlternativeMessagingManager.TechType techType) {
        // The chat scope is kept by ChatEvent, so only the history identifier and tech type are
        // stored here.
        super(chatId);
        this.historyId = historyId;
        this.techType = techType;
    }

    public final HistoryId getHistoryId() {
        return historyId;
    }
}
