/*
 * Immutable pairing of a ChatId with a long position, both fixed at construction and exposed only
 * through getters.
 */
package com.meldalio.joyn.messaging.chat;

import com.meldalio.rcslib.core.api.messaging.ChatId;

import org.jetbrains.annotations.NotNull;

public final class ChatRef {

    /** Sets the chat identifier this ChatRef is referring to. */
    @NotNull
    private final ChatId chatId;

    private final long position;

    /**
     * Private, so code outside this class must pass a position explicitly; this path fills it with
     * 0L.
     */
    private ChatRef(@NotNull final ChatId chatId) {
        this(chatId, 0L);
    }

    public ChatRef(@NotNull final ChatId chatId,
                   final long position) {
        this.chatId = chatId;
        this.position = position;
    }

    @NotNull
    public final ChatId getChatId() {
        return this.chatId;
    }


    public final long getPosition() {
        return this.position;
    }
}
