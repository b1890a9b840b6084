/*
 * On a power-connected broadcast, asks CoreDispatcher to start its services silently; every other
 * action is only logged at verbose level. The class is marked deprecated but still acts on that
 * broadcast.
 */
package com.meldalio.joyn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldalio.rcslib.core.CoreDispatcher;
import timber.log.Timber;

/**
 * Receiver for battery power state changes.
 */
@Deprecated
public class BatteryStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Timber.v("Battery Action Receiver %1$s", action);
        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            Timber.d("Handle Battery Power Connected");
            CoreDispatcher.startServicesSilently();
        }
    }

}
