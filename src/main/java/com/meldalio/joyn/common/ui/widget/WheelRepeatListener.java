package com.meldalio.joyn.common.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Toggles the wheel's state flag each time the wheel animation repeats.
 */
final class WheelRepeatListener extends AnimatorListenerAdapter {

    /**
     * Owning wheel instance.
     */
    final LoadingWheelView wheel;

    /**
     * Creates and initializes a new instance of the {@link WheelRepeatListener} class.
     */
    WheelRepeatListener(LoadingWheelView wheel) {
        super();

        this.wheel = wheel;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        // Flips once per repeat, so the flag alternates each cycle. It keeps its last value when
        // the animation ends or is cancelled.
        this.wheel.indeterminate = !this.wheel.indeterminate;
    }
}
