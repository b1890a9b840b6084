package com.meldalio.joyn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldalio.rcslib.core.CoreDispatcher;

/**
 * Receiver for battery power state changes.
 */
@Deprecated
public class BatteryStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        f.a.a_2.a("Battery Action Receiver %1$s", action);
        // Only the power-connected action triggers work. Every other action is just logged.
        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            f.a.a_2.b("Handle Battery Power Connected");
            CoreDispatcher.startServicesSilently();
        }
    }

}
