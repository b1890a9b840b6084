/*
 * Makes the dialer activity's answer view visible as its fade-in animation starts, so the view is
 * already shown while the animation runs.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class DefaultDialerFadeInListener extends AnimatorListenerAdapter {
  final CallCommanderDefaultDialerActivity host;

  DefaultDialerFadeInListener(CallCommanderDefaultDialerActivity host) {
    this.host = host;
  }

  @Override
  public final void onAnimationStart(Animator animation) {
    host.answerView.setVisibility(View.VISIBLE);
  }

}
