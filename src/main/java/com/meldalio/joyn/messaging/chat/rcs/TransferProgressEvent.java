/*
 * Progress snapshot for one history entry, holding the total and transferred counts reported by
 * the transfer callback.
 */
package com.meldalio.joyn.messaging.chat.rcs;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

public final class TransferProgressEvent extends ChatHistoryEvent {

    private final long  total;
    private final long  transferred;

    /**
     * The constructor takes total before transferred, so FileTransferSessionListener swaps the
     * callback's order to match: 40 of 100 arrives as (100, 40). There is no range check, so a
     * transferred value above total passes through unchanged.
     */
    public TransferProgressEvent(ChatId chatId, HistoryId historyId, long total, long transferred) {
        super(chatId, historyId);
        this.total = total;
        this.transferred = transferred;
    }

    public final long getTotal() {
        return total;
    }

    public final long getTransferred() {
        return transferred;
    }
}
