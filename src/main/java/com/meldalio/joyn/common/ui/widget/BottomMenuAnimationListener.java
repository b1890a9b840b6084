package com.meldalio.joyn.common.ui.widget;

import android.view.animation.Animation;

/**
 * Animation listener created for a {@link BottomMenu} with an index value.
 */
final class BottomMenuAnimationListener implements Animation.AnimationListener {
    /**
     * Menu instance.
     */
    final BottomMenu menu;

    /**
     * Index value given by the menu.
     */
    final int index;

    /**
     * All three callbacks below are empty, so attaching this listener leaves the animation
     * unchanged.
     */
    BottomMenuAnimationListener(BottomMenu menu, int index) {
        this.menu = menu;
        this.index = index;
    }

    @Override
    public final void onAnimationStart(Animation animation) { }

    @Override
    public final void onAnimationEnd(Animation animation) { }

    @Override
    public final void onAnimationRepeat(Animation animation) { }
}
