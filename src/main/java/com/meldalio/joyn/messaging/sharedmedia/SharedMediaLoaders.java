/*
 * Static helpers that build a chat history loader for one chat with the setUnreadOnly option and
 * ask that loader whether the chat has any messages.
 */
package com.meldalio.joyn.messaging.sharedmedia;

import android.content.Context;

import com.meldalio.joyn.messaging.chat.ChatHistoryLoader;
import com.meldalio.rcslib.core.api.messaging.ChatId;

public final class SharedMediaLoaders {

    private SharedMediaLoaders() {
    }

    public static boolean hasHistory(Context context, ChatId chatId) {
        // A new loader is built on each call, and nothing is cached between calls.
        return createHistoryLoader(context, chatId).hasMessages();
    }

    public static ChatHistoryLoader createHistoryLoader(Context context, ChatId chatId) {
        ChatHistoryLoader loader = new ChatHistoryLoader.Builder(context)
                .setChatId(chatId)
                .setUnreadOnly()
                .build();
        return loader;
    }
}
