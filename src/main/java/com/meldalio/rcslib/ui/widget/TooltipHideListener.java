/*
 * Hides a TooltipView once its animation ends by setting it to GONE, so it no longer draws or
 * takes layout space; animation start and repeat are ignored.
 */
package com.meldalio.rcslib.ui.widget;

import android.view.View;
import android.view.animation.Animation;

final class TooltipHideListener implements Animation.AnimationListener {

  final TooltipView tooltip;

  @Override
  public final void onAnimationStart(Animation animation) {
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
    this.tooltip.setVisibility(View.GONE);
  }

  @Override
  public final void onAnimationRepeat(Animation animation) {
  }

  TooltipHideListener(TooltipView tooltip) {
    this.tooltip = tooltip;
  }

}
