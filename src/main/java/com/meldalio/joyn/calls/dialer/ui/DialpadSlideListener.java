/*
 * Drives the dialpad slide-out started by DialerAnimator.hideDialpad. At the start it schedules
 * the action bar to reappear 150 ms later. At the end it hides the call button and resets its
 * translation so the next slide-in starts from its normal place. It then hides the dialpad, scales
 * the dialpad button back in and gives focus to the result list.
 */
package com.meldalio.joyn.calls.dialer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener class responsible for performing proper actions depending on state of slide animation.
 */
final class DialpadSlideListener extends AnimatorListenerAdapter {

    final DialerAnimator outer;
    final View view, fabView;

    DialpadSlideListener(DialerAnimator animator, View fabView, View view) {
        this.outer = animator;
        this.fabView = fabView;
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        view.postDelayed(new ShowActionBarTask(this), 150);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (fabView != null) {
            fabView.setVisibility(View.GONE);
            fabView.setTranslationX(0);
            fabView.setTranslationY(0);
        }
        view.setVisibility(View.GONE);
        View fabDialpad = outer.fabDialpadRef.get();
        if (fabDialpad != null) {
            DialerAnimator.animateScale(fabDialpad, 0, 1, new ScaleInListener(outer, fabDialpad));
        }
        View list = outer.listRef.get();
        if (list != null) {
            list.setFocusableInTouchMode(true);
            list.requestFocus();
        }
    }

}
