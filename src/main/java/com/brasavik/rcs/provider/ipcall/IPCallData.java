package com.brasavik.rcs.provider.ipcall;

import android.content.Context;
import android.net.Uri;

import com.brasavik.rcs.provider.eventlogs.EventLogProvider;
import com.brasavik.rcs.provider.settings.OemCustomization;

/**
 * IP call data: the IP call log, in the ipcall table of the event log provider
 */
public class IPCallData {

    /**
     * Columns of the IP call log rows; _date is read as date, the date column of the other call
     * logs they are merged with
     */
    public static final String[] DEFAULT_PROJECTION = new String[] {"_id", "contact", "event_type",
            "audio_mime_type", "video_mime_type", "missed", "rejected", "new", "is_video", "duration",
            "_date AS date", "number_of_messages", "status", "sessionId"};

    private static String getBase(Context context) {
        return "content://" + OemCustomization.customizeString(context, "com.brasavik.rcs.eventlogs") + "/";
    }

    /**
     * Returns the content URI of the IP call log
     */
    public static Uri getContentUri(Context context) {
        return Uri.parse(getBase(context) + EventLogProvider.TABLE_IP_CALL);
    }

    /**
     * Returns the content URI of the latest IP call of each contact
     */
    public static Uri getContentDistinctUri(Context context) {
        return Uri.parse(getBase(context) + EventLogProvider.PATH_IP_CALL_DISTINCT);
    }
}
