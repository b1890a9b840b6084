/*
 * When the animation it listens to ends, hides the menu's main icon.
 */
package com.meldalio.joyn.common.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class MenuLabelHideListener extends AnimatorListenerAdapter {
  final FloatingActionsMenu menu;

  MenuLabelHideListener(FloatingActionsMenu menu) {
    this.menu = menu;
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    // The icon keeps its space but is not drawn.
    menu.mainIcon.setVisibility(View.INVISIBLE);
  }
}
