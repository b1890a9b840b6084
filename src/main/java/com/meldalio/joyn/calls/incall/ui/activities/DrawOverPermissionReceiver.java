/*
 * Finishes the draw-over-permission dialog activity on any broadcast it receives, without checking
 * the action, so which broadcasts reach it depends entirely on how it is registered.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DrawOverPermissionReceiver extends BroadcastReceiver {
  final DrawOverPermissionDialogActivity host;

  DrawOverPermissionReceiver(DrawOverPermissionDialogActivity host) {
    this.host = host;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    host.finish();
  }
}
