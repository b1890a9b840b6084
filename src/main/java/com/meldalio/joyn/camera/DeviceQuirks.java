package com.meldalio.joyn.camera;

import android.os.Build;

/**
 * Devices whose camera sensor is mounted other than the platform reports, so callers turn the
 * picture by hand.
 */
public final class DeviceQuirks {

    private DeviceQuirks() {
    }

    /**
     * The LGE "bullhead" device.
     */
    public static boolean isLgeBullhead() {
        return "LGE".equalsIgnoreCase(Build.MANUFACTURER) && "bullhead".equalsIgnoreCase(Build.DEVICE);
    }

    /**
     * The Huawei "angler" device.
     */
    public static boolean isHuaweiAngler() {
        return "Huawei".equalsIgnoreCase(Build.MANUFACTURER) && "angler".equalsIgnoreCase(Build.DEVICE);
    }
}
