/*
 * Immutable pairing of an MMS history entry with the status reported for its send; both values are
 * set once in the constructor and only read afterwards.
 */
package com.meldalio.joyn.messaging.chat.mms;

import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.mms.MmsStatus;

public final class MmsSendStatus {
    private final HistoryId historyId;

    private final MmsStatus status;

    public MmsSendStatus(HistoryId historyId, MmsStatus status) {
        this.historyId = historyId;
        this.status = status;
    }

    public final HistoryId getHistoryId() {
        return this.historyId;
    }

    public final MmsStatus getStatus() {
        return this.status;
    }
}
