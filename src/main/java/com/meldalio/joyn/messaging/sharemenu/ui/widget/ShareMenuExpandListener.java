/*
 * Drives the pager's expand animation. The pager is made visible when the animation starts, and
 * the state is set to EXPANDED, then dispatched, when it ends.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Animation listener that handles expand animations
 */
final class ShareMenuExpandListener extends AnimatorListenerAdapter {
    final ShareMenuViewPager pager;

    ShareMenuExpandListener(ShareMenuViewPager shareMenuViewPager) {
        this.pager = shareMenuViewPager;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // Unlike the collapse and full-screen listeners, this one does not set an in-progress
        // state at the start.
        pager.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // The state is set before the dispatch, so listeners read EXPANDED.
        pager.state = ShareMenuViewPager.PageHeightState.EXPANDED;
        pager.dispatchStateChanged();
    }
}
