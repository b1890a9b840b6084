/*
 * Closes or resets the call commander screen in response to broadcasts. A phone state change to
 * idle, or the hold action, finishes the activity. The in-call options action instead clears the
 * pre-call state and dismisses the overlay, leaving the activity open.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import timber.log.Timber;

/**
 * CallCommanderPhoneStateReceiver handles events from phone application
 */
final class CallCommanderPhoneStateReceiver extends BroadcastReceiver {
    final private CallCommanderActivity activity;

    CallCommanderPhoneStateReceiver(CallCommanderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Other phone states are only logged and leave the activity open.
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            Timber.d("Phone state changed to %1s", state);
            // A broadcast without the state extra yields null, which never matches idle.
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                Timber.v("Phone is hung up", new Object[0]);
                activity.finish();
            }

        } else if ("PHONE_STATE_ON_HOLD".equals(action)) {
            Timber.v("Call is on hold", new Object[0]);
            activity.finish();
        } else if ("com.meldalio.rcslib.core.calls.gsm.CallShareManager.show_incall_options"
                .equals(action)) {
            activity.resetPreCall();
            activity.dismissOverlay();
        }
    }
}
