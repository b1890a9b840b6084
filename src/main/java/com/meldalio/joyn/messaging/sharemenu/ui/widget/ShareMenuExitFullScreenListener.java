/*
 * Tracks the animation that leaves full screen. The state is EXITING_FULLSCREEN while it runs, and
 * it ends as EXPANDED with a state-change dispatch.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listener class that listens on the <code>EXIT FULLSCREEN</code> state animation.
 */
final class ShareMenuExitFullScreenListener extends AnimatorListenerAdapter {
    final ShareMenuViewPager pager;

    ShareMenuExitFullScreenListener(ShareMenuViewPager shareMenuViewPager) {
        this.pager = shareMenuViewPager;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        pager.state = ShareMenuViewPager.PageHeightState.EXITING_FULLSCREEN;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Leaving full screen lands in the ordinary EXPANDED state. Visibility is left as it was,
        // since the pager stays on screen.
        pager.state = ShareMenuViewPager.PageHeightState.EXPANDED;
        pager.dispatchStateChanged();
    }
}
