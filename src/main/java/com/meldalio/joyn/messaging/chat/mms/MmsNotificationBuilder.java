/*
 * Turns a received MMS notification PDU into an MmsNotification, saving the PDU to the system MMS
 * inbox first unless it is a duplicate. When the compatibility patch is on and the content
 * location ends with '=', the transaction id bytes are appended to it before the PDU is checked or
 * saved. If the save is skipped or fails, the URI stays null, and the result gets a temporary
 * history id instead of one tied to a stored row.
 */
package com.meldalio.joyn.messaging.chat.mms;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.mms.MmsCompat;
import com.meldalio.rcslib.mms.MmsDuplicateChecker;

import com.google.android.mms.pdu_alt.NotificationInd;
import com.google.android.mms.pdu_alt.PduPersister;
import timber.log.Timber;

public final class MmsNotificationBuilder {
    private Context context;
    private NotificationInd pdu;

    /**
     * Builds an MMS notification from a received notification pdu.
     */
    public MmsNotificationBuilder(Context context, NotificationInd pdu) {
        this.context = context;
        this.pdu = pdu;
    }

    public MmsNotification buildNotification() {
        // If the pdu data ends with '=', extend it with the additional pdu bytes
        if (MmsCompat.isNotificationPduPatchEnabled()) {
            byte[] data = pdu.getContentLocation();
            int notifyDataLength = data.length;
            // Reads the last byte, so the content location must be non-empty here.
            byte dataByte = data[notifyDataLength - 1];
            if ((byte) '=' == dataByte) {
                byte[] init = pdu.getTransactionId();
                // Result length is the sum, e.g. 120 + 8 gives 128, with the transaction id bytes placed
                // after the original data.
                byte[] extended = new byte[data.length + init.length];
                System.arraycopy(data, 0, extended, 0, data.length);
                System.arraycopy(init, 0, extended, data.length, init.length);
                pdu.setContentLocation(extended);
            }
        }
        Uri messageUri = null;
        // Checked before persisting so that a repeated notification does not create a second inbox
        // row.
        if (!MmsDuplicateChecker.isDuplicate(context, pdu)) {
            try {
                PduPersister persister = PduPersister.getPduPersister(context);
                messageUri = persister.persist(pdu, android.provider.Telephony.Mms.Inbox.CONTENT_URI, true, false, null, -1);
            } catch (Exception e) {
                Timber.d(e, "Fail to save MMS notification.");
            }
        }
        // With a saved row, the numeric last path segment of the returned URI becomes the id, e.g.
        // a URI ending in 57 gives an incoming-MMS history id of 57.
        HistoryId historyId = messageUri == null ? HistoryId.createTemporary() : HistoryId.of(ChatMessageType.MMS_IN, ContentUris.parseId(messageUri));

        MmsNotification notificationIn = new MmsNotification(historyId, messageUri);
        // A missing sender or subject becomes an empty string rather than null.
        notificationIn.setContact(pdu.getFrom() == null ? "" : pdu.getFrom().getString());
        notificationIn.setTitle(pdu.getSubject() == null ? "" : pdu.getSubject().getString());
        notificationIn.setSize(pdu.getMessageSize());
        // The timestamp is the local time of building, not a time taken from the PDU.
        notificationIn.setTimestamp(System.currentTimeMillis());
        // Converts the PDU expiry from seconds to milliseconds; the long multiplier keeps the
        // product in long range, e.g. 604800 becomes 604800000.
        notificationIn.setExpiryTime(pdu.getExpiry() * 1000L);

        return notificationIn;
    }
}
