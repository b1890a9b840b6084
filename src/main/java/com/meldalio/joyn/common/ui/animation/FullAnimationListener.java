package com.meldalio.joyn.common.ui.animation;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener whose callbacks a subclass overrides as it needs them; the others
 * pass without effect.
 */
public abstract class FullAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
