package com.meldalio.rcslib.core.api.messaging;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.brasavik.rcs.platform.AndroidFactory;

/**
 * Helpers over the device's message store.
 */
public final class MessagingUtils {

    private MessagingUtils() {
    }

    /**
     * Whether the MMS still has content parts: its SMIL layout part does not count.
     *
     * @param mmsId the history id of the MMS
     */
    public static boolean hasMmsContents(HistoryId mmsId) {
        Context context = AndroidFactory.getApplicationContext();
        Uri parts = Uri.parse("content://mms/" + mmsId.getRecordId() + "/part");
        Cursor cursor = context.getContentResolver().query(parts, new String[]{Telephony.Mms.Part._ID},
                Telephony.Mms.Part.CONTENT_TYPE + " != ?", new String[]{"application/smil"}, null);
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
