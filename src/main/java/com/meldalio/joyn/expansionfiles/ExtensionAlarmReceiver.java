/*
 * Broadcast receiver that passes each received intent, together with the context and its own
 * class, to c_2.a. A PackageManager.NameNotFoundException from that call is logged at info level
 * and swallowed, so onReceive does not throw it.
 */
package com.meldalio.joyn.expansionfiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.c_2;
import timber.log.Timber;

public final class ExtensionAlarmReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            c_2.a(context, intent, ExtensionAlarmReceiver.class);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.i(e, "Error when trying to download extension files.");
        }
    }
}
