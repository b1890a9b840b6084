/*
 * Immutable value object describing one received text: who sent it, its body, the history id it is
 * filed under and a time value. All four fields are set once by the constructor and exposed
 * through plain getters.
 */
package com.meldalio.joyn.messaging.chat.sms;

import com.meldalio.rcslib.core.api.messaging.HistoryId;

public final class IncomingSms {
    private final String originator;
    private final String message;
    private final HistoryId historyId;
    /**
     * Stored exactly as passed in; no unit or clock is checked or converted here.
     */
    private final long timestamp;

    public IncomingSms(String originator, String message, HistoryId historyId, long timestamp) {
        this.originator = originator;
        this.message = message;
        this.historyId = historyId;
        this.timestamp = timestamp;
    }

    public final String getOriginator() {
        return originator;
    }

    public final String getMessage() {
        return message;
    }

    public final HistoryId getHistoryId() {
        return historyId;
    }

    public final long getTimestamp() {
        return timestamp;
    }
}
