/*
 * Immutable pair of a history id and a boolean, both fixed at construction and exposed through
 * getters; nothing here gives the flag a meaning beyond carrying it.
 */
package com.meldalio.joyn.messaging.chat.sms;

import com.meldalio.rcslib.core.api.messaging.HistoryId;

public final class HistoryIdFlag {
    private final HistoryId historyId;
    private final boolean flag;

    public HistoryIdFlag(HistoryId historyId, boolean flag) {
        this.historyId = historyId;
        this.flag = flag;
    }

    public final HistoryId getHistoryId() {
        return historyId;
    }

    public final boolean getFlag() {
        return flag;
    }
}
