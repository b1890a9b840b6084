/*
 * Tracks Android Doze (device idle) mode, and acts only on API 23 and later. Entering idle reports
 * the current data connection type with the second flag set to true. Leaving idle asks the
 * callback to reconnect.
 */
package com.calmetra.wmc.webaccess;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

final class DozeModeReceiver extends BroadcastReceiver {

    final ConnectionManager manager;

    /**
     * Last idle state seen, so each transition into or out of Doze is acted on once, even if the
     * broadcast repeats.
     */
    boolean dozing;

    DozeModeReceiver(ConnectionManager manager) {
        this.manager = manager;
    }

    @SuppressLint("NewApi")
    @Override
    public final void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (pm.isDeviceIdleMode() && !dozing) {
                dozing = true;
                manager.callback.onDataConnectionChanged(ConnectionManager.getDataConnectionType(manager.callback.getContext()), true);
            } else if (!pm.isDeviceIdleMode() && dozing) {
                dozing = false;
                manager.callback.reconnect(false);
            }
        }
    }

}
