package com.meldalio.joyn.common;

import android.os.Build;
import android.view.WindowManager;

/**
 * Window types for the app's overlay windows: the application overlay from API 26 on, the system
 * alert (2003) and system error (2010) windows before it.
 */
public final class WindowTypes {

    public static final int OVERLAY;
    public static final int ERROR_OVERLAY;
    public static final WindowTypes INSTANCE;

    static {
        INSTANCE = new WindowTypes();
        // On API 26 and above both types are 2038; below it they are 2003 and 2010.
        OVERLAY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        ERROR_OVERLAY = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    private WindowTypes() {}
}
