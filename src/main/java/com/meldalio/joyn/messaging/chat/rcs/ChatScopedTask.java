package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;

/**
 * Defines a ChatEvent subtype that carries only a ChatId, which it passes straight to the
 * ChatEvent constructor.
 */
public final class ChatScopedTask extends ChatEvent {

    public ChatScopedTask(ChatId chatId) {
        super(chatId);
    }
}
