/*
 * Reads OEM settings from the meta-data entries of the app's own manifest, fetched once in the
 * constructor and shared by every getter. Construction throws an Error if the package info or its
 * meta-data bundle is absent. The two string getters throw an Error when their key is missing,
 * while the boolean flags fall back to false.
 */
package com.brasavik.rcs.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class OemConfiguration {

    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_OEM = "oem";
    private static final String KEY_IS_DEEP_SLEEP_SUPPORT_ENABLED = "is_deep_sleep_support_enabled";
    private static final String KEY_IS_FCM_ENABLED = "is_fcm_enabled";
    private static final String KEY_IS_GCM_PROVISIONING_SUPPORT_ENABLED = "is_gcm_provisioning_support_enabled";
    private static final String KEY_IS_IP_CALLS_ENABLED = "is_ip_calls_enabled";

    /**
     * Never null after construction, because the constructor throws instead of leaving it unset.
     */
    private final Bundle metaData;

    public OemConfiguration(@NonNull Context context) {
        Context applicationContext = context.getApplicationContext();
        String packageName = applicationContext.getPackageName();

        try {
            ApplicationInfo applicationInfo = applicationContext.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Android leaves this null when the manifest declares no meta-data entries at all.
            metaData = applicationInfo.metaData;

            if (metaData == null) {
                throw new Error("Empty meta data in application info");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The original exception is kept as the cause, so a constructed instance always has a
            // bundle.
            throw new Error("Application info for "
                    + packageName
                    + " not found", e);
        }
    }

    @NonNull
    public String getCountryCode() {
        // Read with get rather than getString, so a value the manifest parser stored as a number
        // still converts through toString.
        Object countryCode = metaData.get(KEY_COUNTRY_CODE);

        if (countryCode == null) {
            throw new Error("Missing meta data: add <meta-data android:name=\"country_code\" "
                    + "android:value=\"YOUR COUNTRY CODE\" /> to your manifest to fix this error");
        }

        return countryCode.toString();
    }

    @NonNull
    public String getName() {
        Object oem = metaData.get(KEY_OEM);

        if (oem == null) {
            throw new Error("Missing meta data: add <meta-data android:name=\"oem\" "
                    + "android:value=\"replace_with_oem\" /> to your manifest to fix this error");
        }

        return oem.toString();
    }

    public boolean isDeepSleepSupportEnabled() {
        // Returns the false default both when the key is absent and when the stored value is not a
        // boolean.
        return metaData.getBoolean(KEY_IS_DEEP_SLEEP_SUPPORT_ENABLED, false);
    }

    public boolean isFcmEnabled() {
        return metaData.getBoolean(KEY_IS_FCM_ENABLED, false);
    }

    public boolean isGcmProvisioningSupportEnabled() {
        return metaData.getBoolean(KEY_IS_GCM_PROVISIONING_SUPPORT_ENABLED, false);
    }

    public boolean isIpCallsEnabled() {
        return metaData.getBoolean(KEY_IS_IP_CALLS_ENABLED, false);
    }

}
