/*
 * Reacts to airplane-mode broadcasts by reading the "state" extra, with a missing extra counting
 * as false; when the mode is off, it clears the stored flag that marks the airplane-mode info as
 * dismissed.
 */
package com.meldalio.joyn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldalio.joyn.preferences.JoynPreferences;
import timber.log.Timber;

public class AirplaneModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean enabled = intent.getBooleanExtra("state", false);
        Timber.d("Airplane Mode state changed: { enabled = %1$s }", enabled);
        if (!enabled) {
            // Reset info dialog dismissed flag if Airplane Mode is disabled
            JoynPreferences.setAirplaneModeInfoDismissed(RcsApplication.getInstance(), false);
        }
    }

}
