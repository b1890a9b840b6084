/*
 * Turns the active network connection into one of the NETWORK_ACCESS_ constants.
 * getNetworkAccessType reads the connection from the ConnectivityManager, maps Wi-Fi and Ethernet
 * straight to a single value, and hands mobile connections to getMobileAccessType, which groups
 * radio subtypes by generation. Every other case gives the unknown value.
 */
package com.brasavik.rcs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.brasavik.rcs.platform.AndroidFactory;

/**
 * Network utility functions
 */
public class NetworkUtils {

    /**
     * Network access type unknown: no connection, or no context yet
     */
    public static final int NETWORK_ACCESS_UNKNOWN = -1;

    /**
     * The mobile values rise from 0 to 3 with each faster generation.
     */
    public static final int NETWORK_ACCESS_2G = 0;

    public static final int NETWORK_ACCESS_3G = 1;

    public static final int NETWORK_ACCESS_3GPLUS = 2;

    public static final int NETWORK_ACCESS_4G = 3;

    /**
     * Wi-Fi, and Ethernet with it: every value from here up is a local network
     */
    public static final int NETWORK_ACCESS_WIFI = 4;

    /**
     * Returns the access type of the active network connection
     *
     * @return One of the NETWORK_ACCESS_ values
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkAccessType() {
        Context ctx = AndroidFactory.getApplicationContext();
        // No application context means unknown instead of a null pointer failure.
        if (ctx == null) {
            return NETWORK_ACCESS_UNKNOWN;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service and having no active network both end as null info here.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting, also counts as
        // unknown.
        if (info == null || !info.isConnected()) {
            return NETWORK_ACCESS_UNKNOWN;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            // Ethernet gets the Wi-Fi value, so callers cannot tell the two apart.
            case ConnectivityManager.TYPE_ETHERNET:
                return NETWORK_ACCESS_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                // The subtype picks the generation, e.g. TYPE_MOBILE with NETWORK_TYPE_HSPA gives
                // NETWORK_ACCESS_3GPLUS, which is 2.
                return getMobileAccessType(info.getSubtype());
            default:
                return NETWORK_ACCESS_UNKNOWN;
        }
    }

    /**
     * Maps a mobile network subtype to its access generation
     */
    private static int getMobileAccessType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_ACCESS_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NETWORK_ACCESS_3G;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_ACCESS_3GPLUS;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // NR has no value of its own and is reported as 4G.
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_ACCESS_4G;
            // Any subtype not listed, including an unknown one, gives -1, the same value as having
            // no connection.
            default:
                return NETWORK_ACCESS_UNKNOWN;
        }
    }
}
