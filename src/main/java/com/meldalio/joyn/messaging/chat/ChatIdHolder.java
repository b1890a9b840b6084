/*
 * Immutable holder for one ChatId, annotated as not null, which is set once in the constructor and
 * returned unchanged by its getter.
 */
package com.meldalio.joyn.messaging.chat;

import com.meldalio.rcslib.core.api.messaging.ChatId;

import org.jetbrains.annotations.NotNull;

public final class ChatIdHolder {

    /** Sets the chat id. */
    @NotNull
    private final ChatId chatId;

    public ChatIdHolder(@NotNull final ChatId chatId) {
        this.chatId = chatId;
    }

    @NotNull
    public final ChatId getChatId() {
        return this.chatId;
    }
}
