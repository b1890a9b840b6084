/*
 * Immutable wrapper that holds a single history id, fixed at construction and read back unchanged
 * through its getter.
 */
package com.meldalio.joyn.messaging.chat.sms;

import com.meldalio.rcslib.core.api.messaging.HistoryId;

public final class HistoryIdBox {
    private final HistoryId historyId;

    public HistoryIdBox(HistoryId historyId) {
        this.historyId = historyId;
    }

    public final HistoryId getHistoryId() {
        return historyId;
    }
}
