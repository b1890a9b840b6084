/*
 * Refreshes the index bar when the list's gesture detector reports a scroll, if an indexer exists,
 * then returns the superclass result, which IndexListView does not use.
 */
package com.meldalio.joyn.common.ui.widget.list.indexed;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listener for scrolling events
 */
final class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
    final IndexListView view;

    ScrollGestureListener(final IndexListView view) {
        this.view = view;
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        // Refresh index on scroll
        if (view.indexer != null) {
            view.indexer.refresh();
        }

        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
