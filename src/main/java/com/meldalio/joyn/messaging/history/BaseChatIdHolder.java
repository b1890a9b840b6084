/*
 * Abstract base that holds one ChatId, fixed at construction and read through a final getter.
 */
package com.meldalio.joyn.messaging.history;

import com.meldalio.rcslib.core.api.messaging.ChatId;

public abstract class BaseChatIdHolder {
    private final ChatId chatId;

    public BaseChatIdHolder(ChatId chatId) {
        this.chatId = chatId;
    }

    public final ChatId getChatId() {
        return chatId;
    }
}
