/*
 * Pairs a ChatId with several HistoryId values; the constructor keeps its own copy of the varargs
 * array, so later changes to the caller's array do not reach this holder.
 */
package com.meldalio.joyn.messaging.history;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

import java.util.Arrays;

public final class ChatHistoryIdArray extends BaseChatIdHolder {
    private final HistoryId[] historyIds;

    public ChatHistoryIdArray(ChatId chatId, HistoryId... ids) {
        super(chatId);
        // A null ids array fails here with a NullPointerException when ids.length is read.
        this.historyIds = Arrays.copyOf(ids, ids.length);
    }

    public final HistoryId[] getHistoryIds() {
        return this.historyIds;
    }
}
