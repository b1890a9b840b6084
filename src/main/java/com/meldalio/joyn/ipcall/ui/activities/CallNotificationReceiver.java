/*
 * Routes IP call broadcasts to the activity. A hangup action stops the call resources, a rejected
 * incoming call is rejected on the activity, and any other action is only logged.
 */
package com.meldalio.joyn.ipcall.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

final class CallNotificationReceiver extends BroadcastReceiver {
    final VideoCallActivity activity;

    CallNotificationReceiver(VideoCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Timber.d("Receive call notification. Action: %s", action);
        // Putting the constant first means a null action just matches neither branch and does not
        // throw.
        if ("hangupCall.action.ipcall".equals(action)) {
            activity.stopCallResources(true);
        } else if ("incomingCallRejected.action.ipcall".equals(action)) {
            activity.rejectIncomingCall();
        }
    }
}
