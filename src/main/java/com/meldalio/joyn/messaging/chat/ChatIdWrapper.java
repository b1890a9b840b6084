/*
 * Immutable holder for one ChatId that is allowed to be null; the value is set once in the
 * constructor and returned as is.
 */
package com.meldalio.joyn.messaging.chat;

import android.support.annotation.Nullable;

import com.meldalio.rcslib.core.api.messaging.ChatId;

public final class ChatIdWrapper {

    /** Sets this class wraps a chatId. */
    @Nullable
    private final ChatId chatId;

    public ChatIdWrapper(@Nullable final ChatId chatId) {
        this.chatId = chatId;
    }

    @Nullable
    public final ChatId getChatId() {
        return this.chatId;
    }
}
