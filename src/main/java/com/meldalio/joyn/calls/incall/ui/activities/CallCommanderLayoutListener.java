/*
 * Runs an OverlayShowTask once, after the next global layout of the activity's overlay content,
 * then unregisters itself so later layouts do not run it again.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.view.ViewTreeObserver;

final class CallCommanderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final CallCommanderActivity.OverlayShowTask host;

  CallCommanderLayoutListener(CallCommanderActivity.OverlayShowTask host) {
    this.host = host;
  }

  @Override
  public void onGlobalLayout() {
    host.run();
    host.activity.overlayContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
  }
}
