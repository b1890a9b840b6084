package com.brasavik.rcs.provider.messaging;

import android.net.Uri;

import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.eventlogs.EventLogProvider;

/**
 * Rich messaging data: the messages and file transfers of the chats, in the messaging table of
 * the event log provider. The columns are the EventLogData keys.
 */
public class RichMessagingData extends EventLogData {

    /**
     * Content URI of the messaging table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + EventLogProvider.AUTHORITY + "/"
            + EventLogProvider.TABLE_MESSAGING);

    /**
     * Chat session ID column name
     */
    public static final String KEY_CHAT_SESSION_ID = "chat_session_id";

    /**
     * Group chat rejoin ID column name
     */
    public static final String KEY_CHAT_REJOIN_ID = "chat_rejoin_id";

    /**
     * IMDN displayed list column name
     */
    public static final String KEY_IMDN_DISPLAYED_LIST = "imdn_displayed";

    /**
     * Display name column name
     */
    public static final String KEY_DISPLAY_NAME = "display_name";
}
