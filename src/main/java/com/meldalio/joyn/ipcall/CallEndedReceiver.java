/*
 * Handles the broadcast that fires when the missed-call notification is dismissed: it unregisters
 * itself, calls markNewCallsAsOld on the IPCall instance, and clears the missed-call notification.
 */
package com.meldalio.joyn.ipcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brasavik.rcs.provider.ipcall.IPCall;

final class CallEndedReceiver extends BroadcastReceiver {

    final IpCallNotifier notifier;

    CallEndedReceiver(IpCallNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        context.unregisterReceiver(this);
        IPCall.getInstance().markNewCallsAsOld();
        notifier.clearMissedCallNotifications();
    }
}
