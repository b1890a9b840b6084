/*
 * Passes SendToFragment's list scroll-state changes on to its inherited view state handling;
 * scroll position updates are ignored.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.widget.AbsListView;

final class SendToScrollListener implements AbsListView.OnScrollListener {
    final SendToFragment fragment;

    SendToScrollListener(SendToFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Goes through dispatchViewStateChanged, because this class cannot call the superclass
        // method directly.
        fragment.dispatchViewStateChanged(scrollState);
    }
}
