/*
 * Broadcast receiver that finishes the map activity it was built with when the phone state becomes
 * idle or the custom on-hold action arrives. Other phone states, such as ringing or off-hook, and
 * any other action are ignored, so the map stays open.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import timber.log.Timber;

/**
 * Closes the map when the call ends or is put on hold.
 */
final class InCallMapPhoneStateReceiver extends BroadcastReceiver {

    final InCallMapActivity activity;

    InCallMapPhoneStateReceiver(InCallMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
                Timber.i("Phone is hung up");
                activity.finish();
            }
        } else if ("PHONE_STATE_ON_HOLD".equals(action)) {
            Timber.i("Call is on hold");
            activity.finish();
        }
    }
}
