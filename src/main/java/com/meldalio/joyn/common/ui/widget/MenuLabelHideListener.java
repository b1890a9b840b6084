package com.meldalio.joyn.common.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class MenuLabelHideListener extends AnimatorListenerAdapter {
  final FloatingActionsMenu menu;

  MenuLabelHideListener(FloatingActionsMenu menu) {
    this.menu = menu;
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    // 4 is View.INVISIBLE: the icon keeps its space but is not drawn.
    menu.mainIcon.setVisibility(4);
  }
}
