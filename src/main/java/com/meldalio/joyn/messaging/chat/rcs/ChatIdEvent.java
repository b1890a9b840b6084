/*
 * Event that carries only a chat id, passed straight to ChatEvent.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;

public final class ChatIdEvent extends ChatEvent {

    public ChatIdEvent(ChatId chatId) {
        super(chatId);
    }
}
