package com.meldalio.joyn.messaging.chat;

import android.support.annotation.Nullable;

import com.meldalio.rcslib.core.api.messaging.ChatClient;
import com.meldalio.rcslib.core.api.messaging.ChatId;

/**
 * One-to-one chat client built from a chat id alone, so it never counts as connected; the chat id
 * may be null.
 */
public final class SingleChatInfo implements ChatClient {

    /** Chat identifier. */
    private ChatId chatId;

    public SingleChatInfo(@Nullable final ChatId chatId) {
        this.chatId = chatId;
    }

    @Nullable
    @Override
    public final ChatId getChatId() {
        return this.chatId;
    }

    @Override
    public final boolean isConnected() {
        return false;
    }
}
