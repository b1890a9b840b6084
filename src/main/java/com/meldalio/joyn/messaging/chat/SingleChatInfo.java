package com.meldalio.joyn.messaging.chat;

import android.support.annotation.Nullable;

import com.meldalio.rcslib.core.api.messaging.ChatClient;
import com.meldalio.rcslib.core.api.messaging.ChatId;

/**
 * One-to-one chat client; isGroupChat is always false and the chat id may be null.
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
    public final boolean isGroupChat() {
        return false;
    }
}
