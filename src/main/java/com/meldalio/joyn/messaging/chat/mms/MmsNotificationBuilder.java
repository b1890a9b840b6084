package com.meldalio.joyn.messaging.chat.mms;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.mms.MmsCompat;
import com.meldalio.rcslib.mms.MmsDuplicateChecker;

import local.a.a.a.a.a.h;
import local.a.a.a.a.a.p;
import timber.log.Timber;

public final class MmsNotificationBuilder {
    private Context context;
    private h pdu;

    /**
     * Builds an MMS notification from a received notification pdu.
     */
    public MmsNotificationBuilder(Context context, h pdu) {
        this.context = context;
        this.pdu = pdu;
    }

    public MmsNotification buildNotification() {
        // If the pdu data ends with '=', extend it with the additional pdu bytes
        if (MmsCompat.isNotificationPduPatchEnabled()) {
            byte[] data = pdu.d();
            int notifyDataLength = data.length;
            // d() must hold at least one byte. Only a trailing '=' triggers the append.
            byte dataByte = data[notifyDataLength - 1];
            if ((byte) '=' == dataByte) {
                byte[] init = pdu.h();
                // Result length is the sum, e.g. 120 + 8 gives 128, with the h() bytes placed
                // after the original data.
                byte[] extended = new byte[data.length + init.length];
                System.arraycopy(data, 0, extended, 0, data.length);
                System.arraycopy(init, 0, extended, data.length, init.length);
                pdu.a(extended);
            }
        }
        Uri messageUri = null;
        // A duplicate or a failed save leaves messageUri null, so the notification gets a
        // temporary HistoryId.
        if (!MmsDuplicateChecker.isDuplicate(context, pdu)) {
            try {
                p persister = p.a(context);
                messageUri = persister.a(pdu, local.android.a.a_2.c_2.b_2.a);
            } catch (Exception e) {
                // Persist errors are logged and not rethrown, and building continues.
                Timber.d(e, "Fail to save MMS notification.");
            }
        }
        HistoryId historyId = messageUri == null ? HistoryId.createTemporary() : HistoryId.of(ChatMessageType.MMS_IN, ContentUris.parseId(messageUri));

        MmsNotification notificationIn = new MmsNotification(historyId, messageUri);
        // A missing contact or title value becomes an empty string, never null.
        notificationIn.setContact(pdu.c() == null ? "" : pdu.c().c());
        notificationIn.setTitle(pdu.g() == null ? "" : pdu.g().c());
        notificationIn.setSize(pdu.f());
        notificationIn.setTimestamp(System.currentTimeMillis());
        // Converts seconds to milliseconds in long arithmetic, e.g. 86400 becomes 86400000.
        notificationIn.setExpiryTime(pdu.e() * 1000L);

        return notificationIn;
    }
}
