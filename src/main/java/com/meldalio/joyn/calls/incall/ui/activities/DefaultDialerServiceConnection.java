/*
 * Connects the dialer activity to the call service once it binds. It stores the binder first, then
 * registers the activity as a listener, checks the call, attaches the service to the top bar and,
 * if present, to the full-screen bar, and refreshes the call UI. On disconnect, only the stored
 * binder is cleared.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.meldalio.rcslib.calls.CallServiceBinder;
import timber.log.Timber;

final class DefaultDialerServiceConnection implements ServiceConnection {
  final CallCommanderDefaultDialerActivity host;
  
  DefaultDialerServiceConnection(CallCommanderDefaultDialerActivity host) {
    this.host = host;
  }

  @Override
  public final void onServiceConnected(ComponentName arg0, IBinder binder) {
    Timber.v("CallService connected [callId: %1$s]", host.callId);
    host.callService = (CallServiceBinder) binder;
    host.callService.getService().addListener(host);
    host.checkCallValid();
    host.topBar.attachCallService(host.callService);
    if (host.fullscreenBar != null) {
      host.fullscreenBar.attachCallService(host.callService);
    }
    host.updateCallUi();
  }

  @Override
  public final void onServiceDisconnected(ComponentName arg0) {
    Timber.v("CallService disconnected", new Object[0]);
    host.callService = null;
  }
}
