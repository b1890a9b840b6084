package com.meldalio.rcslib.mms;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

import com.google.android.mms.pdu_alt.PduHeaders;

/**
 * The app's writes to the device's MMS store. MMS dates there are in seconds.
 */
public final class MmsDatabase {

    private MmsDatabase() {
    }

    /**
     * Creates the outbox row of an MMS to the recipient, in the recipient's thread; the message's
     * headers and parts are then persisted into this row.
     *
     * @return the uri of the new row
     */
    public static Uri createMessage(Context context, String recipient) throws MmsException {
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.THREAD_ID, Telephony.Threads.getOrCreateThreadId(context, recipient));
        values.put(Telephony.Mms.DATE, System.currentTimeMillis() / 1000L);
        values.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_OUTBOX);
        values.put(Telephony.Mms.MESSAGE_TYPE, PduHeaders.MESSAGE_TYPE_SEND_REQ);
        values.put(Telephony.Mms.READ, 1);
        values.put(Telephony.Mms.SEEN, 1);
        Uri uri = context.getContentResolver().insert(Telephony.Mms.Outbox.CONTENT_URI, values);
        if (uri == null) {
            throw new MmsException("The MMS store refused the message to " + recipient, MmsException.Reason.SAVE_FAILED);
        }
        return uri;
    }

    /**
     * Deletes the MMS exchanged with the contact up to the given time.
     *
     * @param maxTimestamp in milliseconds
     * @return the number of messages deleted
     */
    public static int delete(Context context, String contact, long maxTimestamp) {
        long threadId = Telephony.Threads.getOrCreateThreadId(context, contact);
        return context.getContentResolver().delete(Telephony.Mms.CONTENT_URI,
                Telephony.Mms.THREAD_ID + " = ? AND " + Telephony.Mms.DATE + " <= ?",
                new String[]{String.valueOf(threadId), String.valueOf(maxTimestamp / 1000L)});
    }
}
