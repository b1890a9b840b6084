/*
 * Drives the dialpad slide-in built by DialerAnimator.createSlideAnimator. When the slide starts,
 * it makes the dialpad visible, hides the call button, scales the dialpad button out, hides the
 * action bar and lets the DialerView animate its keys. When the slide ends, the call button scales
 * back in.
 */
package com.meldalio.joyn.calls.dialer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.dialer.ui.widget.DialerView;

final class HideActionBarListener extends AnimatorListenerAdapter {

    final DialerAnimator outer;
    final View view, fabView;

    HideActionBarListener(DialerAnimator animator, View view, View fabView) {
        this.outer = animator;
        this.view = view;
        this.fabView = fabView;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
        if (fabView != null) {
            fabView.setVisibility(View.GONE);
        }
        View fabDialpadView = outer.fabDialpadRef.get();
        if (fabDialpadView != null) {
            DialerAnimator.animateScale(fabDialpadView, 1, 0, new ScaleOutListener(outer, fabDialpadView));
        }
        ActionBar actionBar = outer.actionBarRef.get();
        if (actionBar != null) {
            actionBar.hide();
        }
        // The keypad view is looked up inside the dialpad and may be absent; the keys then appear
        // without their own animation.
        DialerView dialerView = (DialerView) view.findViewById(R.id.dialer_view);
        if (dialerView != null) {
            dialerView.animateKeysIn();
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        DialerAnimator.animateScale(fabView, 0, 1, new ScaleInListener(outer, fabView));
    }

}
