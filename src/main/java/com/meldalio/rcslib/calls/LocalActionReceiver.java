/*
 * Handles the in-app show-active broadcast. It asks the service to bring its call screen forward,
 * which shows the primary call if there is one.
 */
package com.meldalio.rcslib.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import timber.log.Timber;

final class LocalActionReceiver extends BroadcastReceiver {

    @NonNull
    final CallService service;

    LocalActionReceiver(@NonNull CallService callService) {
        service = callService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Timber.d("Receive local broadcast. Action: %s", action);

        // Only ACTION_SHOW_ACTIVE triggers anything.
        if (CallIntents.ACTION_SHOW_ACTIVE.equals(action)) {
            service.onBringToForeground(false);
        }
    }
}
