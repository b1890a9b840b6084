/*
 * Closes the in-call camera activity when the call stops. A phone state change to idle, or the
 * "PHONE_STATE_ON_HOLD" action, finishes it; other phone states and actions are ignored.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import timber.log.Timber;

final class InCallCameraReceiver extends BroadcastReceiver {
  final InCallCameraActivity host;

  InCallCameraReceiver(InCallCameraActivity host) {
    this.host = host;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
      // EXTRA_STATE may be absent. Calling equals on the constant means a null state simply does
      // not match.
      String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
      if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
        Timber.v("Phone is hung up", new Object[0]);
        host.finish();
      }
    }
    else if ("PHONE_STATE_ON_HOLD".equals(action)) {
      Timber.v("Call is on hold", new Object[0]);
      host.finish();
    }
  }
}
