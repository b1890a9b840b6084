/*
 * Holds a lookup table from each messaging error to an integer case number.
 */
package com.meldalio.joyn.messaging.quickreply.ui.activities;

import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;

/**
 * Maps messaging error constants to switch case indices.
 */
public final class ErrorTypeSwitchMap {
    /**
     * Sized to the number of error constants and indexed by ordinal, so every error not set in the
     * static block keeps the default 0.
     */
    public static final int[] switchMap = new int[AlternativeMessagingManager.MessagingError.values().length];
    static {
        // Only this error gets case 1.
        switchMap[AlternativeMessagingManager.MessagingError.NOT_DEFAULT_SMS_APP.ordinal()] = 1;

    }
}
