/*
 * Animation listener that does nothing when an animation ends; it overrides the adapter's end
 * callback with an empty body.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class EmptyAnimationEndListener extends AnimatorListenerAdapter {

    final PreCallMenuView menuView;

    EmptyAnimationEndListener(PreCallMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {

    }
}
