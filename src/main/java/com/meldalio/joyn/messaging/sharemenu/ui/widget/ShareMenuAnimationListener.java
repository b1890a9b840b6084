package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Animation listener to switch view to visible when the animation starts, and dispatches a state change
 * when the animation ends.
 */
final class ShareMenuAnimationListener extends AnimatorListenerAdapter {
    final ShareMenuViewPager pager;

    ShareMenuAnimationListener(ShareMenuViewPager shareMenuViewPager) {
        this.pager = shareMenuViewPager;
    }

    /**
     * This listener changes no state, so the caller must set the target state itself.
     */
    @Override
    public final void onAnimationStart(Animator animation) {
        pager.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Reports whatever state is current when the animation ends.
        pager.dispatchStateChanged();
    }
}
