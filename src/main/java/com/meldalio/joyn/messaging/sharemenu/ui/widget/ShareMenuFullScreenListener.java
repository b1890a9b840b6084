/*
 * Drives the animation into full screen. At the start it makes the pager visible and marks it
 * GOING_FULLSCREEN. At the end it marks it FULL_SCREEN and dispatches the change.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener to switch view state after a <code>FULLSCREEN</code> animation
 */
final class ShareMenuFullScreenListener extends AnimatorListenerAdapter {
    final ShareMenuViewPager pager;

    ShareMenuFullScreenListener(ShareMenuViewPager shareMenuViewPager) {
        this.pager = shareMenuViewPager;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // Visibility is forced on here in case the pager starts from a hidden, collapsed state.
        pager.setVisibility(View.VISIBLE);
        pager.state = ShareMenuViewPager.PageHeightState.GOING_FULLSCREEN;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // The state is set before the dispatch, so listeners see FULL_SCREEN.
        pager.state = ShareMenuViewPager.PageHeightState.FULL_SCREEN;
        pager.dispatchStateChanged();
    }
}
