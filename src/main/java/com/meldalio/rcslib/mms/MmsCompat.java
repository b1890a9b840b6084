package com.meldalio.rcslib.mms;

/**
 * Workarounds for MMS centers that don't follow the standard, switched on in the app's manifest
 * meta-data and read by MmsInitializer.
 */
public final class MmsCompat {

    private static boolean notificationPduPatch;

    private MmsCompat() {
    }

    static void setNotificationPduPatchEnabled(boolean enabled) {
        notificationPduPatch = enabled;
    }

    /**
     * Some MMS centers cut the content location of a notification after "=" and send the rest as
     * the transaction id; with this patch the two are joined again.
     */
    public static boolean isNotificationPduPatchEnabled() {
        return notificationPduPatch;
    }
}
