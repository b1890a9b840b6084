/*
 * Supplies chat messages to the web access library by building a new ChatHistoryLoader for the
 * chat on each request. getMessages loads the first page with loadInitial(false), and
 * getMessagesSince loads the page after the given timestamp with loadNext. When the loader returns
 * no page, the caller gets null, not an empty list.
 */
package com.meldalio.joyn.webaccess;

import android.content.Context;

import com.meldalio.joyn.messaging.chat.ChatHistoryLoader;
import com.meldalio.rcslib.chatsession.AppDependencies;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;

import java.util.List;

final class WebAccessChatHistory implements
        AppDependencies.ChatHistory {

    private final WebAccessModule module;
    private final Context context;

    WebAccessChatHistory(WebAccessModule module, Context context) {
        this.module = module;
        this.context = context;
    }

    @Override
    public final List<ChatMessage> getMessages(ChatId chatId) {
        ChatHistoryLoader.HistoryPage list = new ChatHistoryLoader.Builder(context)
                .setChatId(chatId).build().loadInitial(false);

        return list != null ? list.messages : null;
    }

    @Override
    public final List<ChatMessage> getMessagesSince(ChatId chatId, long timestamp) {
        ChatHistoryLoader.HistoryPage list = new ChatHistoryLoader.Builder(context).setChatId(chatId).build().loadNext(timestamp);

        return list != null ? list.messages : null;
    }

}
