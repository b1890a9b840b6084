package com.meldalio.joyn.common;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Telephony facts of the device.
 */
public final class TelephonyUtils {

    private TelephonyUtils() {
    }

    /**
     * Whether the device can place voice calls over the mobile network; false without telephony.
     */
    public static boolean isVoiceCapable(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.isVoiceCapable();
    }
}
