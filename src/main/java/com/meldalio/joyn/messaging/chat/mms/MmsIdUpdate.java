/*
 * Immutable record of a contact with the old and new history ids of one MMS. The constructor
 * throws, through the Kotlin intrinsic checks, if any of the three arguments is null.
 */
package com.meldalio.joyn.messaging.chat.mms;

import com.meldalio.rcslib.core.api.messaging.HistoryId;
import kotlin.jvm.internal.Intrinsics;

public final class MmsIdUpdate {
    private final String contact;
    private final HistoryId newId;
    private final HistoryId oldId;

    public MmsIdUpdate(String contact, HistoryId oldId, HistoryId newId) {
        Intrinsics.checkParameterIsNotNull(contact, "contact");
        Intrinsics.checkParameterIsNotNull(oldId, "oldId");
        Intrinsics.checkParameterIsNotNull(newId, "newId");
        this.contact = contact;
        this.oldId = oldId;
        this.newId = newId;
    }
}
