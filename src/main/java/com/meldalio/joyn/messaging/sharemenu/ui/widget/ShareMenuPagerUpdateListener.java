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
        // The value must be an Integer. Height and translated views use the same frame value, with
        // height applied first.
        int height = (Integer) animation.getAnimatedValue();
        ShareMenuViewPager.applyHeight(pager, height);
        ShareMenuViewPager.updateTranslatedViews(pager, height);
    }
}
