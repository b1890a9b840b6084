package com.meldalio.joyn.common.ui.widget.list.staggered;

import android.support.v7.widget.RecyclerView;

/**
 * Follows the scrolling of a list laid out by a {@link GreedoLayoutManager}: the list is blocked
 * while it cannot scroll further up, that is while it is collapsed or shows its top, so that an
 * enclosing view may take a downward drag instead.
 */
public final class StaggeredScrollListener extends RecyclerView.OnScrollListener {

    private final GreedoLayoutManager layoutManager;
    private boolean blocked = true;

    public StaggeredScrollListener(GreedoLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public final boolean isBlocked() {
        return blocked;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        blocked = !layoutManager.isExpanded() || !recyclerView.canScrollVertically(-1);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            blocked = !layoutManager.isExpanded() || !recyclerView.canScrollVertically(-1);
        }
    }
}
