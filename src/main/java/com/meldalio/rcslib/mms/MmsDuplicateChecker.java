package com.meldalio.rcslib.mms;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import com.google.android.mms.pdu_alt.NotificationInd;

/**
 * The network may deliver the same MMS notification more than once; only the first is stored.
 */
public final class MmsDuplicateChecker {

    private MmsDuplicateChecker() {
    }

    /**
     * Whether a message with the notification's content location is already in the MMS store.
     */
    public static boolean isDuplicate(Context context, NotificationInd notification) {
        byte[] location = notification.getContentLocation();
        if (location == null) {
            return false;
        }
        Cursor cursor = context.getContentResolver().query(Telephony.Mms.CONTENT_URI,
                new String[]{Telephony.Mms._ID}, Telephony.Mms.CONTENT_LOCATION + " = ?",
                new String[]{new String(location)}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
