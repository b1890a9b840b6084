/*
 * Immutable bundle of an MmsNotification and an auto-retry flag, plus the notification's contact
 * and history id read once at construction.
 */
package com.meldalio.joyn.messaging.chat.mms;

import com.meldalio.rcslib.core.api.messaging.HistoryId;

public final class MmsNotificationHolder {
    private final String contact;

    private final HistoryId historyId;

    private final MmsNotification notification;

    private final boolean autoRetry;

    public MmsNotificationHolder(MmsNotification notification, boolean autoRetry) {
        this.notification = notification;
        this.autoRetry = autoRetry;
        // Contact and history id are captured now, so a later change to the notification's contact
        // or history id does not show up in this holder's getters.
        String contact = notification.getContact();
        this.contact = contact;
        HistoryId historyId = notification.getHistoryId();
        this.historyId = historyId;
    }

    public final String getContact() {
        return this.contact;
    }

    public final HistoryId getHistoryId() {
        return this.historyId;
    }

    public final MmsNotification getNotification() {
        return this.notification;
    }

    public final boolean getAutoRetry() {
        return this.autoRetry;
    }
}
