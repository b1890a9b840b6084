package com.meldalio.rcslib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brasavik.rcs.provider.settings.RcsSettings;

/**
 * What the device can do.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * IP calls need a microphone on the device, and the service must offer them.
     */
    public static boolean isIpCallCapable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
                && RcsSettings.getInstance().isIPCallSupported();
    }
}
