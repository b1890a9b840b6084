/*
 * Closes the video share activity when the phone call ends or is put on hold. An idle phone state
 * finishes the activity, and so does the hold action. Other phone states and other actions are
 * ignored; unlike the call commander receiver, this one has no in-call options branch.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import timber.log.Timber;

final class VideoSharePhoneStateReceiver extends BroadcastReceiver {
    final private VideoShareActivity activity;

    VideoSharePhoneStateReceiver(VideoShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                Timber.v("Phone is hung up", new Object[0]);
                activity.finish();
            }

        } else if ("PHONE_STATE_ON_HOLD".equals(action)) {
            Timber.v("Call is on hold", new Object[0]);
            activity.finish();
        }
    }
}
