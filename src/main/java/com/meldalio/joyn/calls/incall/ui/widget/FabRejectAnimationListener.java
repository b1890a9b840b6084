/*
 * Runs the view's reject callback when the fab's slide to the reject side finishes animating, so
 * the call is declined only after the motion has completed.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FabRejectAnimationListener extends AnimatorListenerAdapter {
    final FabTouchListener owner;

    FabRejectAnimationListener(FabTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        owner.view.actionListener.onReject();
    }
}
