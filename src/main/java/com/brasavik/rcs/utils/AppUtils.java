package com.brasavik.rcs.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Telephony;

import com.brasavik.rcs.platform.AndroidFactory;

/**
 * Application utility functions
 */
public class AppUtils {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns the version name of the application, or "" when it is unknown
     *
     * @param context Context
     * @return Version name
     */
    public static String getApplicationVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null || info.versionName == null) {
            return "";
        }
        return info.versionName;
    }

    /**
     * Returns the version name of the application, cut to a maximum length
     *
     * @param context Context
     * @param maxLength Maximum length
     * @return Version name
     */
    public static String getApplicationVersion(Context context, int maxLength) {
        String version = getApplicationVersion(context);
        if (version.length() > maxLength) {
            return version.substring(0, maxLength);
        }
        return version;
    }

    /**
     * Returns the version name of this application
     *
     * @return Version name
     */
    public static String getApplicationVersion() {
        return getApplicationVersion(AndroidFactory.getApplicationContext());
    }

    /**
     * Returns the version code of the application, or -1 when it is unknown
     *
     * @param context Context
     * @return Version code
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? -1 : info.versionCode;
    }

    /**
     * Are all the permissions granted to the application. Before Android 6 they are granted at
     * install time.
     *
     * @param context Context
     * @param permissions Permissions
     * @return true when each one is granted
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Is the application the default SMS application. Before Android 4.4 every application may
     * write the SMS store, so it counts as the default one.
     *
     * @param context Context
     * @return true when default
     */
    public static boolean isDefaultSmsApp(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }
}
