/*
 * Tracks the pager's collapse animation through its height state. At the start the state becomes
 * COLLAPSING. At the end it becomes COLLAPSED, the pager is hidden, and listeners are told.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener class that listens on the <code>COLLAPSE</code> state animation.
 */
final class ShareMenuCollapseListener extends AnimatorListenerAdapter {
    final ShareMenuViewPager pager;

    ShareMenuCollapseListener(ShareMenuViewPager shareMenuViewPager) {
        this.pager = shareMenuViewPager;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // Code that reads pager.state during the animation sees that a collapse is in progress.
        pager.state = ShareMenuViewPager.PageHeightState.COLLAPSING;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // The state and visibility are set before the dispatch, so listeners see the final
        // collapsed pager.
        pager.state = ShareMenuViewPager.PageHeightState.COLLAPSED;
        pager.setVisibility(View.GONE);
        pager.dispatchStateChanged();
    }
}
