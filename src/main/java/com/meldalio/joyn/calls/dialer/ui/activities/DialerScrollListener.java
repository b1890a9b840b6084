/*
 * When the user starts dragging the result list, this hides the dialpad and the search keyboard.
 * Scroll positions are ignored.
 */
package com.meldalio.joyn.calls.dialer.ui.activities;

import android.widget.AbsListView;

final class DialerScrollListener implements AbsListView.OnScrollListener {

    final DialerActivity activity;

    DialerScrollListener(DialerActivity activity_in) {
        super();
        activity = activity_in;
    }

    @Override
    public final void onScroll(AbsListView absListView, int i, int i1, int i2) {}

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int i) {
        // Only a touch-driven scroll triggers this; the fling and idle states leave the dialpad as
        // it is.
        if (i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            activity.animator.hideDialpad(activity.isLandscape);

            activity.searchView.hideKeyboard();
        }
    }

}
