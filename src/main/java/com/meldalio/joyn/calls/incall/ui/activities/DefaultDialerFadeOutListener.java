/*
 * Sets the dialer activity's answer view to GONE once its fade-out animation ends, so the view
 * keeps its place until the fade has finished.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class DefaultDialerFadeOutListener extends AnimatorListenerAdapter {
  final CallCommanderDefaultDialerActivity host;

  DefaultDialerFadeOutListener(CallCommanderDefaultDialerActivity host) {
    this.host = host;
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    host.answerView.setVisibility(View.GONE);
  }

}
