/*
 * Switches from the top bar to the full-screen bar around an animation. At start, the full-screen
 * bar copies the top bar's state, and the two bars swap visibility.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class DefaultDialerSwitchListener extends AnimatorListenerAdapter {
  final CallCommanderDefaultDialerActivity host;

  DefaultDialerSwitchListener(CallCommanderDefaultDialerActivity host) {
    this.host = host;
  }

  @Override
  public void onAnimationStart(Animator animation) {
    host.fullscreenBar.copyStateFrom(host.topBar);
    ViewUtils.setVisibilityIfChanged(host.fullscreenBar, View.VISIBLE);
    ViewUtils.setVisibilityIfChanged(host.topBar, View.INVISIBLE);
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // The end applies the same visibilities again, so the full-screen bar is left shown and the
    // top bar hidden whatever happened in between.
    ViewUtils.setVisibilityIfChanged(host.fullscreenBar, View.VISIBLE);
    ViewUtils.setVisibilityIfChanged(host.topBar, View.INVISIBLE);
  }
}
