package com.meldalio.joyn.contacts.favourites.ui.widget;

/**
 * Scrolls the list while a dragged item is held near one of its edges.
 */
final class AutoScroller implements Runnable {

    final FavouritesRecyclerView recyclerView;

    AutoScroller(FavouritesRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Runs every 5 ms once posted and scrolls 100 px toward whichever edge lastDragX has reached.
     * It keeps rescheduling even while touch is disabled.
     */
    @Override
    public final void run() {
        if (recyclerView.touchEnabled) {
            if (recyclerView.lastDragX <= recyclerView.leftEdge) {//scroll to end on left edge
                recyclerView.smoothScrollBy(-100, 0);
            } else if (recyclerView.lastDragX >= recyclerView.rightEdge) {//scroll to end on right edge
                recyclerView.smoothScrollBy(100, 0);
            }
        }
        recyclerView.scrollHandler.postDelayed(this, 5L);
    }
}
