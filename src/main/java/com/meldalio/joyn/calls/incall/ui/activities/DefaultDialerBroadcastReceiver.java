/*
 * Maps broadcast actions onto the dialer activity's UI. A show-incall-options action resets the
 * pre-call state, and phone state changes are only logged. An answered incoming call hides the bar
 * and the answer view, then shows the full-screen bar. A rejected call only hides the bar and the
 * answer view.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import timber.log.Timber;

final class DefaultDialerBroadcastReceiver extends BroadcastReceiver {
  final CallCommanderDefaultDialerActivity host;

  DefaultDialerBroadcastReceiver(CallCommanderDefaultDialerActivity host) {
    this.host = host;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.meldalio.rcslib.core.calls.gsm.CallShareManager.show_incall_options".equals(action)) {
      host.resetPreCall();
    }
    else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
      Timber.v("Phone state changed", new Object[0]);
    }
    else if ("com.meldalio.joyn.call.intents.answer_incoming".equals(action)) {
      // Answer and reject share these first two steps; only answer goes on to show the full-screen
      // bar.
      host.setBarVisible(false);
      host.hideAnswerView();
      host.showFullscreenBar();
    }
    else if ("com.meldalio.joyn.call.intents.reject_incoming".equals(action)) {
      host.setBarVisible(false);
      host.hideAnswerView();
    }
  }
}
