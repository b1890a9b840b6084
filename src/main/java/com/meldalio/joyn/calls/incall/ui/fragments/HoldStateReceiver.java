/*
 * Local broadcast receiver that calls disableAll on the fragment's adapter when the
 * "PHONE_STATE_ON_HOLD" action arrives, compared ignoring case; it ignores all other actions.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HoldStateReceiver extends BroadcastReceiver {
  final CallOptionsFragment owner;

  HoldStateReceiver(CallOptionsFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if ("PHONE_STATE_ON_HOLD".equalsIgnoreCase(intent.getAction())) {
      owner.adapter.disableAll();
    }
  }
}
