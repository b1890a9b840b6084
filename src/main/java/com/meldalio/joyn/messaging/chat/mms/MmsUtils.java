/*
 * Converts a chat MmsItem into an MmsNotification for download, and decides which MIME types an
 * outgoing MMS may carry.
 */
package com.meldalio.joyn.messaging.chat.mms;

import com.meldalio.joyn.messaging.chat.ui.MmsItem;
import com.meldalio.rcslib.core.files.MimeType;

public final class MmsUtils {

    public static MmsNotification toNotification(MmsItem item) {
        // A null item yields null. Title and size keep their defaults, since they are not copied
        // from the item.
        MmsNotification notification = null;
        if (item != null) {
            notification = new MmsNotification(item.getHistoryId(), item.getUri());
            notification.setContact(item.getContact());
            notification.setTimestamp(item.getServerTimestamp());
            notification.setExpiryTime(item.getExpiryDate());
        }
        return notification;
    }

    /**
     * Accepts image, video, audio and plain text only. MmsIntentService fails a send with
     * FailedInvalidContent when any part is rejected here.
     */
    public static boolean isMedia(MimeType mimeType) {
        if (mimeType == null) {
            return false;
        }
        return mimeType.isImage() || mimeType.isVideo() || mimeType.isAudio() || mimeType.isTextPlain();
    }

}
