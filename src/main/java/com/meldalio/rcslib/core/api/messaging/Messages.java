package com.meldalio.rcslib.core.api.messaging;

import android.net.Uri;

import com.brasavik.rcs.provider.messaging.RichMessagingData;

/**
 * Content URIs of a chat's history in the event log provider. A one-to-one history is asked for
 * with the "contactNumber" query parameter, a group chat or broadcast history with "chatId".
 */
public final class Messages {

    /** The chat messages and file transfers of a one-to-one chat. */
    public static final Uri CONTENT_URI = RichMessagingData.CONTENT_URI;

    /** The messages, file transfers and events of a group chat. */
    public static final Uri GROUP_CHAT_CONTENT_URI = Uri.withAppendedPath(RichMessagingData.CONTENT_URI, "group");

    /** The messages of a broadcast. */
    public static final Uri BROADCAST_CONTENT_URI = Uri.withAppendedPath(RichMessagingData.CONTENT_URI, "broadcast");

    /** A one-to-one history merged with the SMS and MMS exchanged with the contact. */
    public static final Uri SMS_CONTENT_URI = Uri.withAppendedPath(RichMessagingData.CONTENT_URI, "xms");

    private Messages() {
    }
}
