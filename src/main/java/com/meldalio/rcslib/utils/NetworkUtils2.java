package com.meldalio.rcslib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.lang.reflect.Method;
import timber.log.Timber;

/**
 * Network utilities.
 */
public final class NetworkUtils2 {
    /**
     * Checks the network state while no network is active yet: the mobile
     * interface is then available but its subtype is still unknown.
     *
     * @param context Context to get the connectivity manager from.
     * @return True if there is an active network, or if none is active and the mobile interface
     *         is available with subtype "UNKNOWN". False if the connectivity manager is <b>null</b>,
     *         or if no network is active and the mobile interface is missing, not available or of
     *         another subtype.
     *
     * @see ConnectivityManager#TYPE_MOBILE
     * @see ConnectivityManager#getActiveNetworkInfo()
     * @see NetworkInfo#getType()
     */
    public static boolean isNetworkUnknown(final Context context) {
        final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the case of no active network is inspected here; with an active network the method
        // returns true at the end.
        if (connManager != null && connManager.getActiveNetworkInfo() == null) {
            for (final NetworkInfo info : connManager.getAllNetworkInfo()) {
                // Only the first mobile entry decides the result; later entries are never
                // examined.
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if(info.isAvailable()) {
                        final String subTypeMobile = info.getSubtypeName();
                        // The subtype name is compared case-sensitively with the exact text
                        // UNKNOWN.
                        return "UNKNOWN".equals(subTypeMobile);
                    } else {
                        return false;
                    }
                }
            }
            return false;
        }
        // Reached with an active network, giving true, or without a connectivity manager, giving
        // false.
        return connManager != null;
    }

    /**
     * Check if the network of the given type is connected/connecting.
     *
     * @param context Context of application.
     * @param networkType Network type as defined in {@link ConnectivityManager}, e.g. ConnectivityManager.TYPE_WIFI.
     * @return True if the network is connected/connecting.
     */
    private static boolean isNetworkConnected(Context context, int networkType) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo operatorNetwork = null;
        if (connectivityManager == null) {
            Timber.w("ConnectivityManager is null, cannot get network state.");
        } else {
            operatorNetwork = connectivityManager.getNetworkInfo(networkType);
        }
        if (operatorNetwork != null) {
            NetworkInfo.State state = operatorNetwork.getState();
            // A connecting network counts as connected, so true can be returned before traffic
            // flows.
            return NetworkInfo.State.CONNECTED == state || NetworkInfo.State.CONNECTING == state;
        }
        Timber.w("Network without information.");
        return false;
    }

    /**
     * Check if there is any active network.
     *
     * @param context Context of application.
     * @return True if there is not any active network, otherwise false.
     */
    public static boolean hasNoActiveNetwork(final Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity manager is reported as having no active network.
        return manager == null || manager.getActiveNetworkInfo() == null;
    }

    /**
     * Check if wifi is connected
     *
     * @param context current context
     * @return true if wifi is connected.
     */
    public static boolean isWifiConnected(final Context context) {
        return isNetworkConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Check if mobile data is enabled.
     *
     * @param context Context of application.
     * @return True if mobile data is enabled, otherwise false.
     */
    public static boolean isMobileDataEnabled(final Context context) {
        final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
        // Reflection on the runtime class reaches a non-public method. Any failure, including a
        // null manager or a missing method, ends in false.
        Class<?> conmanClass = Class.forName(connManager.getClass()
                .getName());
        final Method mobileDataEnabled = conmanClass.getDeclaredMethod("getMobileDataEnabled");
        mobileDataEnabled.setAccessible(true);
        return (Boolean) mobileDataEnabled.invoke(connManager);
        } catch (Exception e) {
            Timber.i(e, "Unable to access API's private method.");
        }

        return false;
    }

    /**
     * Check if mobile is connected
     *
     * @param context current context
     * @return true if mobile is connected.
     */
    public static boolean isMobileConnected(final Context context) {
        return isNetworkConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Check if device is in airplane mode.
     *
     * @param context Context of application.
     * @return True if device is in airplane mode, otherwise false.
     */
    public static boolean isAirplaneModeOn(final Context context) {
        // A missing setting defaults to 0, which reads as airplane mode off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Checks whether wifi is connected and enabled.
     *
     * @param context Context of application.
     * @return True if WiFi is connected and enabled, otherwise false.
     */
    public static boolean isWifiEnabledAndConnected(final Context context) {
        // Both conditions must hold: a connected Wi-Fi network with the radio reported disabled
        // yields false.
        if (isNetworkConnected(context, ConnectivityManager.TYPE_WIFI)) {
            // Taken from the application context so the manager is not tied to the lifetime of the
            // caller's context.
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return (wifiManager != null) && wifiManager.isWifiEnabled();
        }
        return false;
    }
}
