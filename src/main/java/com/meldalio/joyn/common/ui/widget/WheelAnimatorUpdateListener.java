package com.meldalio.joyn.common.ui.widget;

import android.animation.ValueAnimator;

/**
 * Updates the wheel angle whenever we get new animation values from
 * a {@link ValueAnimator} performing the wheel animations.
 */
final class WheelAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Owning wheel instance.
     */
    final LoadingWheelView wheel;

    /**
     * Creates and initializes a new instance of the {@link WheelAnimatorUpdateListener} class.
     */
    WheelAnimatorUpdateListener(LoadingWheelView wheel) {
        this.wheel = wheel;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires an animator producing Integer values, such as ValueAnimator.ofInt. Any
        // other value type throws a ClassCastException.
        this.wheel.setProgress((Integer)animation.getAnimatedValue());
    }
}
