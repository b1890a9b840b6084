package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.animation.ValueAnimator;

/**
 * Listener class that updates the height of the {@link ShareMenuViewPager} and its translated views as it animates.
 */
final class ShareMenuPagerUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ShareMenuViewPager pager;

    ShareMenuPagerUpdateListener(ShareMenuViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The value must be an Integer. The height is applied first, then the pages and the
        // listener hear the same value.
        int height = (Integer) animation.getAnimatedValue();
        pager.applyHeight(height);
        pager.dispatchStateScrolled(height);
    }
}
