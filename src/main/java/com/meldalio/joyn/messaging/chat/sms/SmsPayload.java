/*
 * Immutable carrier for one text: originator, body, history id and a time value. Getters expose
 * the first three; the time value is stored but no getter here returns it.
 */
package com.meldalio.joyn.messaging.chat.sms;

import com.meldalio.rcslib.core.api.messaging.HistoryId;

public final class SmsPayload {
    private final String originator;
    private final String message;
    private final HistoryId historyId;
    private final long timestamp;

    public SmsPayload(String originator, String message, HistoryId historyId, long timestamp) {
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
}
