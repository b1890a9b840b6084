/*
 * Pairs, for one contact, the history id of an MMS notification with a second MMS history id, and
 * exposes both ids. The constructor throws through the Kotlin intrinsic checks if any argument is
 * null, so neither getter returns null.
 */
package com.meldalio.joyn.messaging.chat.mms;

import com.meldalio.rcslib.core.api.messaging.HistoryId;
import kotlin.jvm.internal.Intrinsics;

public final class MmsIdentifiers {
    private final String contact;
    private final HistoryId notificationId;
    private final HistoryId mmsId;

    public MmsIdentifiers(String contact, HistoryId mmsNotificationId, HistoryId mmsId) {
        Intrinsics.checkParameterIsNotNull(contact, "contact");
        Intrinsics.checkParameterIsNotNull(mmsNotificationId, "mmsNotificationId");
        Intrinsics.checkParameterIsNotNull(mmsId, "mmsId");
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
