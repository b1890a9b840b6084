/*
 * Immutable pairing of a contact string with a history id, both set once in the constructor. Only
 * the history id can be read back from outside.
 */
package com.meldalio.joyn.messaging.chat.sms;

import com.meldalio.rcslib.core.api.messaging.HistoryId;

public final class ContactHistory {
    private final String contact;
    private final HistoryId historyId;

    public ContactHistory(String contact, HistoryId historyId) {
        this.contact = contact;
        this.historyId = historyId;
    }

    public final HistoryId getHistoryId() {
        return historyId;
    }
}
