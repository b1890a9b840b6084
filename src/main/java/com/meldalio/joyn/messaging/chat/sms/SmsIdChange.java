/*
 * Immutable record that ties a contact to two history ids, exposed as old and new, so a single
 * object can report that a message's id moved from one value to the other.
 */
package com.meldalio.joyn.messaging.chat.sms;

import com.meldalio.rcslib.core.api.messaging.HistoryId;

public final class SmsIdChange {
    private final String contact;
    private final HistoryId oldId;
    private final HistoryId newId;

    public SmsIdChange(String contact, HistoryId oldId, HistoryId newId) {
        this.contact = contact;
        this.oldId = oldId;
        this.newId = newId;
    }

    public final String getContact() {
        return contact;
    }

    public final HistoryId getOldId() {
        return oldId;
    }

    public final HistoryId getNewId() {
        return newId;
    }
}
