/*
 * A RecyclerView that lets the user reorder favourites by platform drag-and-drop and scrolls
 * sideways while the drag is held near the left or right edge. When a drag starts it finds the row
 * under the pointer and records its adapter position. Each later location event moves that item in
 * the FavouritesAdapter to the row under the pointer, as long as both positions are valid and
 * differ. When the drag drops or ends, the adapter is asked to save the move from the start
 * position to the final one. Auto-scrolling is an AutoScroller runnable on the cached handler; it
 * reads touchEnabled, lastDragX, leftEdge and rightEdge from this view.
 */
package com.meldalio.joyn.contacts.favourites.ui.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import com.meldalio.joyn.contacts.favourites.ui.adapters.FavouritesAdapter;
import com.meldalio.rcslib.core.api.contacts.favorites.Favourite;

public class FavouritesRecyclerView extends RecyclerView implements RecyclerView.OnItemTouchListener {

    /**
     * True from an accepted ACTION_DRAG_STARTED until the drop or drag end; isDragging exposes it.
     */
    private boolean dragging;

    /**
     * Adapter position where the drag began; it is passed with dragPosition to updatePositions at
     * the end.
     */
    private int dragStartPosition;
    /**
     * Current adapter position of the dragged item; it follows each move made during the drag.
     */
    private int dragPosition;
    /**
     * The row picked up at drag start; it is made visible again and cleared when the drag
     * finishes.
     */
    private View dragChild;

    /**
     * When false, onTouchEvent swallows moves and cancels lifts, and AutoScroller stops scrolling,
     * though it keeps reposting itself.
     */
    boolean touchEnabled = true;

    public FavouritesRecyclerView(Context context) {
        super(context);
        addOnItemTouchListener(this);
    }

    public FavouritesRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnItemTouchListener(this);
    }

    public FavouritesRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnItemTouchListener(this);
    }

    /**
     * Throws if no layout manager or a non-linear one is set, because the drag code needs the
     * linear layout manager's position and offset methods.
     */
    @NonNull
    private LinearLayoutManager getLinearLayoutManager() {
        LayoutManager lm = super.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) {
            throw new RuntimeException(
                    "Adapter must be a " + LinearLayoutManager.class.getCanonicalName() + " instance");
        }
        return (LinearLayoutManager) lm;
    }



    /**
     * Caches the view's handler in scrollHandler. AutoScroller reposts through that field
     * directly, so it relies on this having run first, which happens when the scroller is first
     * posted.
     */
    @Override
    public Handler getHandler() {
        if (scrollHandler == null) {
            scrollHandler = super.getHandler();
        }
        return scrollHandler;
    }


    public final boolean isDragging() {
        return dragging;
    }

    /**
     * Every layout manager lookup goes through the linear check, so callers get the
     * RuntimeException when none or another kind is set.
     */
    @Override
    public LayoutManager getLayoutManager() {
        return getLinearLayoutManager();
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        switch (event.getAction()) {
            // Returning false here keeps this view out of drags that carry other local state, or
            // that start away from any row.
            case DragEvent.ACTION_DRAG_STARTED:
                // only handle drags of favourites
                if (!"com.meldalio.joyn.FAVOURITE".equals(event.getLocalState())) {
                    return false;
                }
                int rawX = (int) event.getX();
                int rawY = (int) event.getY();
                int x = rawX;
                int y = rawY;
                // Up to API 23 the coordinates are window-relative; convert them to view coordinates
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    int[] pos = new int[2];
                    getLocationInWindow(pos);
                    x = rawX - pos[0];
                    y = rawY - pos[1];
                }
                dragChild = findChildViewUnder(x, y);
                dragStartPosition = dragPosition = getChildAdapterPosition(dragChild);
                if (dragChild == null) {
                    return false;
                }
                dragging = true;
                break;
            // While the item animator runs, location events are ignored but still accepted, so
            // moves wait until the previous reposition has finished animating.
            case DragEvent.ACTION_DRAG_LOCATION:
                // Don't intercept if an item reposition is still being animated
                if (getItemAnimator().isRunning()) {
                    return true;
                }
                rawX = (int) event.getX();
                rawY = (int) event.getY();
                lastDragX = rawX;
                View child = findChildViewUnder(rawX, rawY);
                int droppedOnPosition = getChildLayoutPosition(child);
                // These casts depend on setAdapter, which only accepts FavouritesAdapter.
                if (((FavouritesAdapter) getAdapter()).isPositionValid(dragPosition)
                        && ((FavouritesAdapter) getAdapter()).isPositionValid(droppedOnPosition)
                        && dragPosition != droppedOnPosition) {
                    // Find first visible view top and offset
                    int firstPos = getLinearLayoutManager().findFirstCompletelyVisibleItemPosition();
                    int offsetTop = 0;
                    if (firstPos >= 0) {
                        View firstView = getLinearLayoutManager().findViewByPosition(firstPos);
                        offsetTop = getLinearLayoutManager().getDecoratedTop(firstView)
                                - getLinearLayoutManager().getTopDecorationHeight(firstView);
                    }
                    ((FavouritesAdapter) getAdapter()).moveItem(dragPosition, droppedOnPosition);
                    // scroll to previous position
                    if (firstPos >= 0) {
                        getLinearLayoutManager().scrollToPositionWithOffset(firstPos, offsetTop);
                    }
                    dragPosition = droppedOnPosition;
                }
                // autoScrolling makes sure the self-reposting scroller is posted only once per
                // drag.
                if (!autoScrolling && (leftEdge <= lastDragX || rightEdge >= lastDragX)) {
                    autoScrolling = true;
                    getHandler().postDelayed(autoScrollRunnable, 5L);
                }
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // Example: a height of 500 gives an edge of 100. With a width of 1080, that
                // makes leftEdge 100 and rightEdge 980.
                int edge = (int) (0.2f * getHeight()); // 20% of the view height
                leftEdge = edge;
                rightEdge = getWidth() - edge;
                break;
            // DROP and DRAG_ENDED share this path: save the order, show the row again, then stop
            // the scroller by removing its pending callback.
            case DragEvent.ACTION_DROP:
            case DragEvent.ACTION_DRAG_ENDED:
                // Save the new order (items were already moved while dragging)
                ((FavouritesAdapter) getAdapter()).updatePositions(dragStartPosition, dragPosition);
                // Make view visible again
                if (dragChild != null) {
                    dragChild.setVisibility(VISIBLE);
                    dragChild = null;
                }
                // stop autoscroller
                dragging = false;
                getHandler().removeCallbacks(autoScrollRunnable);
                autoScrolling = false;
                break;
        }
        return true;
    }

    /**
     * Registered as its own item-touch listener but never intercepts, so touches keep reaching
     * child rows and the list's own handling.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * When touch is disabled, move events are consumed without scrolling. A lift is turned into a
     * cancel so the gesture ends without a click, and every other action passes through unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                return true;
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                event.setAction(MotionEvent.ACTION_CANCEL);
                return super.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Any adapter other than FavouritesAdapter, null included, is rejected because the drag code
     * casts getAdapter() to that type.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof FavouritesAdapter) {
            super.setAdapter(adapter);
        } else
            throw new RuntimeException("Adapter must be a com.meldalio.joyn.ui.adapter.FavouritesAdapter instance");
    }

    /**
     * Filled lazily by getHandler and read by AutoScroller to repost itself every 5 ms.
     */
    Handler scrollHandler;

    private boolean autoScrolling;

    private Runnable autoScrollRunnable = new AutoScroller(this);

    /**
     * Pixel thresholds set on ACTION_DRAG_ENTERED; AutoScroller scrolls by 100 px when lastDragX
     * is at or beyond one of them.
     */
    int leftEdge;
    int rightEdge;

    /**
     * Horizontal pointer position from the latest location event that was not skipped for
     * animation.
     */
    int lastDragX;

    public interface OnFavouriteDragListener {
        void onFavouriteMoved(@NonNull Favourite favourite, boolean more);
    }
}
