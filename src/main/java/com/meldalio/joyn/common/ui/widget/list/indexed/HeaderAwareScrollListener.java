/*
 * Wraps a caller's scroll listener so the index bar's top edge follows a list header before each
 * scroll event is forwarded: while the header is on screen the bar starts below it, otherwise at
 * the top.
 */
package com.meldalio.joyn.common.ui.widget.list.indexed;

import android.view.View;
import android.widget.AbsListView;

/**
 * Listener for scrolling events but aware of a header view
 */
final class HeaderAwareScrollListener implements AbsListView.OnScrollListener {
    final IndexListView view;
    final AbsListView.OnScrollListener delegate;

    HeaderAwareScrollListener(final IndexListView view, final AbsListView.OnScrollListener delegate) {
        this.view = view;
        this.delegate = delegate;
    }

    @Override
    public void onScroll(final AbsListView listView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Keep the index bar below a visible header
        if (view.indexer != null) {
            // With no header views the bar's top is left where it is.
            if (view.getHeaderViewsCount() > 0) {
                View child = view.getChildAt(0);

                // Header is visible
                if (firstVisibleItem == 0 && child != null) {
                    // getY() turns negative as the header scrolls off, so height 120 and y -40 set
                    // the bar's top to 80.
                    view.indexer.setTop(child.getHeight() + (int) child.getY());
                } else {
                    view.indexer.setTop(0);
                }
            }
        }

        delegate.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(final AbsListView listView, final int scrollState) {
        delegate.onScrollStateChanged(listView, scrollState);
    }
}
