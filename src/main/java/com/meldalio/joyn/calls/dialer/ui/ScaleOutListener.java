/*
 * Hides a button after DialerAnimator.animateScale shrinks it to zero. On cancel it also forces
 * the scale to 0, so a shrink that is cut short leaves the view in the same state as a finished
 * one.
 */
package com.meldalio.joyn.calls.dialer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener class responsible for performing proper actions depending on state of scale out animation.
 */
final class ScaleOutListener extends AnimatorListenerAdapter {

    final DialerAnimator outer;
    final View view;

    ScaleOutListener(DialerAnimator animator, View view) {
        this.outer = animator;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        view.setVisibility(View.GONE);
        view.setScaleX(0.0f);
        view.setScaleY(0.0f);
    }

}
