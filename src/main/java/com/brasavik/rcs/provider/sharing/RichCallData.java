package com.brasavik.rcs.provider.sharing;

import android.content.Context;
import android.net.Uri;

import com.brasavik.rcs.provider.eventlogs.EventLogProvider;
import com.brasavik.rcs.provider.settings.OemCustomization;

/**
 * Rich call data: the contents shared during calls, in the csh table of the event log provider
 */
public class RichCallData {

    /**
     * Returns the content URI of the csh table
     *
     * @param context Context
     * @return URI
     */
    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + OemCustomization.customizeString(context, "com.brasavik.rcs.eventlogs")
                + "/" + EventLogProvider.TABLE_RICH_CALL);
    }
}
