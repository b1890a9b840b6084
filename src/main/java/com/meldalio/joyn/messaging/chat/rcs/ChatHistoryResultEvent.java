/*
 * Chat-history event that reports how a transfer ended, as an int result code fixed at
 * construction.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

public final class ChatHistoryResultEvent extends ChatHistoryEvent {

    /**
     * FileTransferSessionListener posts 0, 1 or -1 here. For example, it posts -1 for a transfer
     * error code it does not recognise.
     */
    private final int resultCode;

    public ChatHistoryResultEvent(ChatId chatId, HistoryId historyId, int resultCode) {
        super(chatId, historyId);
        this.resultCode = resultCode;
    }

    public final int getResultCode() {
        return resultCode;
    }
}
