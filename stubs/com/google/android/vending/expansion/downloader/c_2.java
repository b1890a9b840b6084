package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the app store's expansion file downloader client, under the short name the code
 * calls it by (the downloader library is served by no registry, and there is no app store here):
 * the store never has expansion files for this app, so no download is ever needed.
 */
public final class c_2 {
    public static final int NO_DOWNLOAD_REQUIRED = 0;

    private c_2() {
    }

    /** Starts the download service if files are missing; with none to give, none is started. */
    public static int a(Context context, Intent notificationIntent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return NO_DOWNLOAD_REQUIRED;
    }
}
