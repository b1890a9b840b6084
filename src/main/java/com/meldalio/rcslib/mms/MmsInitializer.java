package com.meldalio.rcslib.mms;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import timber.log.Timber;

/**
 * Sets up the MMS layer from the app's manifest meta-data before any MMS is handled.
 */
public final class MmsInitializer {

    /** Meta-data flag: join cut notification content locations, see MmsCompat. */
    static final String KEY_NOTIFICATION_PDU_PATCH = "mms_notification_pdu_patch";

    private MmsInitializer() {
    }

    public static void initialize(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.w(e, "No application info for the MMS settings");
        }
        MmsCompat.setNotificationPduPatchEnabled(metaData != null
                && metaData.getBoolean(KEY_NOTIFICATION_PDU_PATCH, false));
    }
}
