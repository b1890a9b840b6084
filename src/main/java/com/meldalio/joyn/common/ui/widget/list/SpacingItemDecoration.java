package com.meldalio.joyn.common.ui.widget.list;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Basic item decorator to apply padding to the full recycler view
 */
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final boolean includeTop;
    private final boolean includeBottom;
    private final int spacing;

    /**
     * Creates a new item decoration
     *
     * @param spacingValue   Spacing in pixels to apply
     */
    public SpacingItemDecoration(final int spacingValue) {
        spacing = spacingValue;
        includeBottom = includeTop = true;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View itemView, final RecyclerView parent, final RecyclerView.State state) {
        super.getItemOffsets(outRect, itemView, parent, state);

        if (spacing <= 0) {
            return; // nothing to do
        }

        // A layout position of -1 also counts as first and gets top spacing.
        if (includeTop && parent.getChildLayoutPosition(itemView) <= 0) {
            outRect.top = spacing;
        }

        // Example: with 5 items only adapter position 4 gets bottom spacing; without an adapter
        // numCells becomes -1.
        if (includeBottom) {
            int position = parent.getChildAdapterPosition(itemView);
            RecyclerView.Adapter adapter = parent.getAdapter();
            int numCells = adapter != null ? adapter.getItemCount() : 0;

            // The last item?
            if (position == --numCells) {
                outRect.bottom = spacing;
            }
        }
    }
}
