/*
 * Finishes the switch from the full-screen bar back to the top bar. When the animation ends, the
 * top bar copies the full-screen bar's state, then the full-screen bar becomes invisible and the
 * top bar visible.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class DefaultDialerSwitchBackListener extends AnimatorListenerAdapter {
  final CallCommanderDefaultDialerActivity host;

  DefaultDialerSwitchBackListener(CallCommanderDefaultDialerActivity host) {
    this.host = host;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    host.topBar.copyStateFrom(host.fullscreenBar);
    ViewUtils.setVisibilityIfChanged(host.fullscreenBar, View.INVISIBLE);
    ViewUtils.setVisibilityIfChanged(host.topBar, View.VISIBLE);
  }
}
