/*
 * Final holder of one ChatId set at construction; it stands alone and does not extend
 * BaseChatIdHolder.
 */
package com.meldalio.joyn.messaging.history;

import com.meldalio.rcslib.core.api.messaging.ChatId;

public final class ChatIdHolder {
    private final ChatId chatId;

    public ChatIdHolder(ChatId chatId) {
        this.chatId = chatId;
    }

    public final ChatId getChatId() {
        return chatId;
    }
}
