/*
 * Broadcast receiver that logs the action of any intent it gets and posts a FinishActivityRunnable
 * to the activity's handler, so the activity finishes 3000 ms later.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import timber.log.Timber;

final class ConvergentMessagingReceiver extends BroadcastReceiver {
    final ConvergentMessagingIntegrationActivity activity;

    ConvergentMessagingReceiver(ConvergentMessagingIntegrationActivity convergentMessagingIntegrationActivity) {
        this.activity = convergentMessagingIntegrationActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Timber.d("BroadcastReceiver: %1$s", intent.getAction());
        // The action is not checked, so every broadcast this receiver gets schedules a finish.
        this.activity.handler.postDelayed(new FinishActivityRunnable(this), 3000L);
    }
}
