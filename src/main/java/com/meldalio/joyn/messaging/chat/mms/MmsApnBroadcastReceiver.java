/*
 * Waits for a connectivity broadcast reporting that the mobile MMS network is connected, then
 * enqueues the stored workIntent on MmsIntentService. Broadcasts with another action, without
 * network info, for another network type, or not yet connected are ignored. After enqueueing, it
 * tries to unregister itself from the application context; if it isn't registered there the call
 * throws, and that is only logged.
 */
package com.meldalio.joyn.messaging.chat.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldalio.joyn.RcsApplication;
import timber.log.Timber;

public class MmsApnBroadcastReceiver extends BroadcastReceiver {

    private Intent workIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            return;
        }

        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (networkInfo == null) {
            return;
        }

        if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE_MMS) {
            return;
        }

        if (!networkInfo.isConnected()) {
            return;
        }

        MmsIntentService.enqueue(context, workIntent);
        try {
            RcsApplication.getInstance().unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            Timber.d("Receiver not registered");
        }
    }
}
