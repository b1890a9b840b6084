package com.meldalio.joyn.webaccess.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import timber.log.Timber;

final class ConnectivityReceiver extends BroadcastReceiver {
    final GenerateCodeFragment fragment;

    ConnectivityReceiver(GenerateCodeFragment fragment) {
        this.fragment = fragment;
    }

    public final void onReceive(Context context, Intent intent) {
        Timber.d("onReceive: %1$s", intent);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (fragment.firstRequest) {
                fragment.resetCountdown();
                fragment.generateCode();
            } else {
                fragment.resetCountdown();
            }
        }
    }
}
