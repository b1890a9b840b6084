/*
 * Immutable holder for one history id, set once by the constructor and returned unchanged by its
 * only getter.
 */
package com.meldalio.joyn.messaging.chat.sms;

import com.meldalio.rcslib.core.api.messaging.HistoryId;

public final class HistoryIdHolder {
    private final HistoryId historyId;

    public HistoryIdHolder(HistoryId historyId) {
        this.historyId = historyId;
    }

    public final HistoryId getHistoryId() {
        return historyId;
    }
}
