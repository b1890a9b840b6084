package com.meldalio.joyn.calls.dialer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener class responsible for performing proper actions depending on state of scale in animation.
 */
final class ScaleInListener extends AnimatorListenerAdapter {

    final DialerAnimator outer;
    final View view;

    ScaleInListener(DialerAnimator animator, View view) {
        this.outer = animator;
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // The view starts at scale 0, possibly while GONE, so it is made visible as soon as the
        // scale begins.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // When cancelled, the view is left at full size instead of the partial scale it had
        // reached.
        view.setScaleX(1f);
        view.setScaleY(1f);
    }

}
