/*
 * Makes a view visible when an animation finishes; DialerAnimator.startReveal uses it to show the
 * result list after the reveal. A null view, which comes from a collected reference, is ignored.
 */
package com.meldalio.joyn.calls.dialer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener class responsible for making provided view visible after animation ends.
 */
final class VisibleOnEndListener extends AnimatorListenerAdapter {

    final DialerAnimator outer;
    final View view;

    VisibleOnEndListener(DialerAnimator animator, View visibleOnEndView) {
        this.outer = animator;
        this.view = visibleOnEndView;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

}
