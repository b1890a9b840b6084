package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.support.v4.view.ViewPager;

/**
 * Page change listener that notifies the listener of the {@link ShareMenuView} when a page is selected.
 */
final class ShareMenuViewPageListener extends ViewPager.SimpleOnPageChangeListener {
    final ShareMenuView view;

    ShareMenuViewPageListener(ShareMenuView shareMenuView) {
        this.view = shareMenuView;
    }

    @Override
    public final void onPageSelected(int position) {
        // The listener is optional, and a null one is skipped. The selected position is not passed
        // on.
        if (view.listener != null) {
            view.listener.onPageChanged();
        }
    }
}
