package com.meldalio.joyn.messaging.chat.mms;

import com.meldalio.rcslib.core.api.messaging.HistoryId;

/**
 * Immutable link between a contact, the history id of an MMS notification and the history id of
 * the resulting MMS. All three must be passed in.
 */
public final class MmsIdentifiers {
    private final String contact;
    private final HistoryId notificationId;
    private final HistoryId mmsId;

    public MmsIdentifiers(String contact, HistoryId mmsNotificationId, HistoryId mmsId) {
        b.f.b.j.b(contact, "contact");
        b.f.b.j.b(mmsNotificationId, "mmsNotificationId");
        b.f.b.j.b(mmsId, "mmsId");
        this.contact = contact;
        this.notificationId = mmsNotificationId;
        this.mmsId = mmsId;
    }

    public final HistoryId getNotificationId() {
        return this.notificationId;
    }

    public final HistoryId getMmsId() {
        return this.mmsId;
    }
}
