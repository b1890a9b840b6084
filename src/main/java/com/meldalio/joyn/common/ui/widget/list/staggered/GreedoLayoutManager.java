/*
 * Turns the row sizes from a StaggeredSizeCalculator into measured, attached child views of a
 * RecyclerView. The only layout state is scrollOffset: onLayoutChildren and scrollVerticallyBy
 * clamp it to the content height and then call fill. fill scraps every attached view, walks the
 * positions from 0, places those whose rows meet the window and recycles the scrap left over. Row
 * tops are summed again on each call, while the calculator caches the sizes and is reset on any
 * item change. The maximum row height must be set before the first layout with items, and the
 * content width is set by layout before any size is read, or the calculator throws.
 */
package com.meldalio.joyn.common.ui.widget.list.staggered;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Vertical layout manager that shows items in rows of equal height filling the width, each item
 * as wide as its aspect ratio asks for (see {@link StaggeredSizeCalculator}). Only the items that
 * intersect the visible area are attached. While collapsed, the list shows its top and does not
 * scroll.
 */
public final class GreedoLayoutManager extends RecyclerView.LayoutManager {

    private final StaggeredSizeCalculator sizeCalculator;
    private final Rect decorInsets = new Rect();
    /**
     * Starts expanded; while false, scrollVerticallyBy moves nothing and the offset stays at 0.
     */
    private boolean expanded = true;

    /**
     * Pixels the content is scrolled up from its top.
     */
    private int scrollOffset;

    public GreedoLayoutManager(StaggeredSizeCalculator.RatioProvider ratioProvider) {
        sizeCalculator = new StaggeredSizeCalculator(ratioProvider);
    }

    /**
     * The calculator the adapter reads its item sizes from.
     */
    public final StaggeredSizeCalculator getLayoutCallback() {
        return sizeCalculator;
    }

    public final boolean isExpanded() {
        return expanded;
    }

    public final void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            if (!expanded) {
                // Collapsing returns to the top, because a collapsed list refuses every scroll and
                // could not get back there.
                scrollOffset = 0;
            }
            requestLayout();
        }
    }

    public final int getMaxRowHeight() {
        return sizeCalculator.getMaxRowHeight();
    }

    public final void setMaxRowHeight(int maxRowHeight) {
        sizeCalculator.setMaxRowHeight(maxRowHeight);
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return expanded;
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        sizeCalculator.reset();
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        sizeCalculator.reset();
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        sizeCalculator.reset();
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        sizeCalculator.reset();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            scrollOffset = 0;
            return;
        }
        sizeCalculator.setContentWidth(getContentWidth());
        // Items or sizes may have changed since the last layout, so the kept offset is clamped to
        // 0 through content height minus visible height; for example, content 1200 and visible 800
        // turn an offset of 600 into 400.
        scrollOffset = Math.max(0, Math.min(scrollOffset, getMaxScrollOffset(state)));
        fill(recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (!expanded || getChildCount() == 0) {
            return 0;
        }
        // Returns the distance actually moved, so RecyclerView can tell that an edge was reached:
        // offset 350, dy 100 and max 400 give 50.
        final int newOffset = Math.max(0, Math.min(scrollOffset + dy, getMaxScrollOffset(state)));
        final int consumed = newOffset - scrollOffset;
        scrollOffset = newOffset;
        fill(recycler, state);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        // Skipped before the first measure, because a content width of 0 would make the calculator
        // throw.
        if (expanded && position >= 0 && position < getItemCount() && getContentWidth() > 0) {
            sizeCalculator.setContentWidth(getContentWidth());
            // Puts the top of the item's row at the top of the window; the next layout clamps this
            // when the row lies near the end.
            scrollOffset = getRowTop(sizeCalculator.getRowForPosition(position));
            requestLayout();
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getVisibleHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        // Empty or unmeasured lists report no range instead of asking the calculator for sizes.
        return state.getItemCount() == 0 || getContentWidth() <= 0 ? 0 : getContentHeight(state.getItemCount());
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getVisibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getMaxScrollOffset(RecyclerView.State state) {
        return Math.max(0, getContentHeight(state.getItemCount()) - getVisibleHeight());
    }

    /**
     * Height of all rows up to the one of the last item.
     */
    private int getContentHeight(int itemCount) {
        // The last row's top plus that row's height, since all items of a row share one height.
        final int lastRow = sizeCalculator.getRowForPosition(itemCount - 1);
        return getRowTop(lastRow) + sizeCalculator.getItemSize(itemCount - 1).getHeight();
    }

    private int getRowTop(int row) {
        int top = 0;
        for (int r = 0; r < row; r++) {
            // One item stands for its row's height; getFirstPositionOfRow computes nothing, so a
            // position in that row must have been asked for first, as both callers do through
            // getRowForPosition.
            top += sizeCalculator.getItemSize(sizeCalculator.getFirstPositionOfRow(r)).getHeight();
        }
        return top;
    }

    /**
     * Attaches the items that intersect the visible area, reusing the attached views, and
     * recycles the rest.
     */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every view goes to scrap first; getViewForPosition takes the ones still visible back
        // from it, and the rest are recycled at the end.
        detachAndScrapAttachedViews(recycler);
        final int itemCount = state.getItemCount();
        final int visibleTop = scrollOffset;
        final int visibleBottom = scrollOffset + getVisibleHeight();
        int row = -1;
        int rowTop = 0;
        int left = 0;
        for (int position = 0; position < itemCount; position++) {
            final ItemSize size = sizeCalculator.getItemSize(position);
            final int itemRow = sizeCalculator.getRowForPosition(position);
            if (itemRow != row) {
                if (row >= 0) {
                    // On reaching the first item of a new row, rowTop moves down by the height of
                    // the finished row.
                    rowTop += sizeCalculator.getItemSize(sizeCalculator.getFirstPositionOfRow(row)).getHeight();
                }
                row = itemRow;
                left = 0;
            }
            // Rows come in order, so once a row starts below the window, no later item can show.
            if (rowTop >= visibleBottom) {
                break;
            }
            // Rows whose bottom is at or above the window's top are skipped but still advance
            // left.
            if (rowTop + size.getHeight() > visibleTop) {
                final View view = recycler.getViewForPosition(position);
                addView(view);
                calculateItemDecorationsForChild(view, decorInsets);
                // Measured exactly to the slot less the decoration insets, so the view and its
                // decoration together fill the slot.
                view.measure(
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, size.getWidth() - decorInsets.left - decorInsets.right), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, size.getHeight() - decorInsets.top - decorInsets.bottom), View.MeasureSpec.EXACTLY));
                final int itemLeft = getPaddingLeft() + left;
                // Content coordinates move up by scrollOffset to become view coordinates.
                final int itemTop = getPaddingTop() + rowTop - scrollOffset;
                layoutDecorated(view, itemLeft, itemTop, itemLeft + size.getWidth(), itemTop + size.getHeight());
            }
            left += size.getWidth();
        }
        final List<RecyclerView.ViewHolder> scrap = recycler.getScrapList();
        // Walks backward, since recycling a scrapped view removes it from this list.
        for (int i = scrap.size() - 1; i >= 0; i--) {
            recycler.recycleView(scrap.get(i).itemView);
        }
    }
}
