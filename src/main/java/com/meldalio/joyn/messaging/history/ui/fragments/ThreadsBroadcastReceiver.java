/*
 * Receives broadcasts for the history fragment, logs each intent at debug level and passes it
 * unchanged to the fragment's handleBroadcast, which decides how to react.
 */
package com.meldalio.joyn.messaging.history.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import timber.log.Timber;

final class ThreadsBroadcastReceiver extends BroadcastReceiver {

    final MessagingThreadsFragment fragment;

    ThreadsBroadcastReceiver(MessagingThreadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive: %1$s", intent);
        fragment.handleBroadcast(intent);
    }
}
