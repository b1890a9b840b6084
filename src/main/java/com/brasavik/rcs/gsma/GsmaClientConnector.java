package com.brasavik.rcs.gsma;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.brasavik.rcs.platform.AndroidFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the other RCS clients of the device. An RCS client says so in its manifest meta-data, and
 * tells its activation state through its client preferences (see GsmaUtils).
 */
public class GsmaClientConnector {

    /**
     * Manifest meta-data marking an RCS client
     */
    static final String META_DATA_CLIENT = "gsma.joyn.client";

    /**
     * Manifest meta-data naming the settings activity of an RCS client
     */
    static final String META_DATA_SETTINGS_ACTIVITY = "gsma.joyn.settings.activity";

    /**
     * Returns the RCS clients installed on the device, this one left out
     *
     * @param context Context
     * @return Clients
     */
    public static List<ApplicationInfo> getRcsClients(Context context) {
        List<ApplicationInfo> clients = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (info.metaData != null && info.metaData.getBoolean(META_DATA_CLIENT, false)
                    && !info.packageName.equals(context.getPackageName())) {
                clients.add(info);
            }
        }
        return clients;
    }

    /**
     * Is the RCS service of the client activated. A client whose state can't be read counts as
     * not activated.
     *
     * @param appInfo Client
     * @return true when activated
     */
    public static boolean isRcsClientActivated(ApplicationInfo appInfo) {
        try {
            Context ctx = AndroidFactory.getApplicationContext()
                    .createPackageContext(appInfo.packageName, 0);
            SharedPreferences prefs = ctx.getSharedPreferences(GsmaUtils.CLIENT_PREFERENCES, Context.MODE_PRIVATE);
            return prefs.getBoolean(GsmaUtils.CLIENT_ACTIVATION_STATE, false);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Returns an intent to open the RCS settings of a client
     *
     * @param context Context
     * @param packageName Package of the client
     * @return Intent, or null when the client names no settings activity
     */
    public static Intent getRcsSettingsActivityIntent(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String activity = metaData != null ? metaData.getString(META_DATA_SETTINGS_ACTIVITY) : null;
            if (TextUtils.isEmpty(activity)) {
                return null;
            }
            return new Intent().setClassName(packageName, activity);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
