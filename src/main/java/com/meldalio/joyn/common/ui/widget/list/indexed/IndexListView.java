/*
 * Shows an index bar over a list while fast scroll is on, and forwards drawing, sizing, adapter
 * changes and touches to it. Enabling fast scroll creates the indexer, sizes it from the measured
 * view and turns off the standard scrollbar. Disabling releases the indexer and restores the
 * scrollbar setting captured at construction. Scroll listeners are wrapped so the bar can stay
 * below a list header.
 */
package com.meldalio.joyn.common.ui.widget.list.indexed;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Component which displays an index list
 */
public class IndexListView extends ListView {
    private boolean fastScrollEnabled;
    private boolean defaultVerticalScrollBarEnabled;
    private GestureDetector gestureDetector;
    protected IndexListViewIndexer indexer;

    public IndexListView(final Context context) {
        super(context);

        initialize();
    }

    public IndexListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public IndexListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    private void initialize() {
        // Captured before fast scroll can turn the scrollbar off, so disabling it later restores
        // this value.
        defaultVerticalScrollBarEnabled = isVerticalScrollBarEnabled();

        // Register gesture listener
        gestureDetector = new GestureDetector(getContext(), new ScrollGestureListener(this));
    }

    /**
     * Refresh the indexer
     */
    public final void refreshIndexer() {
        if (indexer != null) {
            indexer.refresh();
            indexer.release();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (indexer != null) {
            // Drawn after the list items so the bar lies on top of them.
            indexer.draw(canvas);
        }
    }

    @Override
    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (indexer != null) {
            // Bottom padding is subtracted so the bar stops above it.
            indexer.setSize(w, h - getPaddingBottom());
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        // Touches the indexer consumes reach neither the gesture detector nor the list's own
        // scrolling.
        if (indexer != null && indexer.onTouchEvent(e)) {
            return true;
        }

        // Every other event goes to the gesture detector, whose scroll callback refreshes the
        // indexer.
        gestureDetector.onTouchEvent(e);
        return super.onTouchEvent(e);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);

        if (indexer != null) {
            indexer.setAdapter(adapter);
        }
    }

    @Override
    public void setFastScrollEnabled(final boolean enabled) {
        fastScrollEnabled = enabled;

        if (fastScrollEnabled) {
            if (indexer == null) {
                indexer = new IndexListViewIndexer(getContext(), this);
            }

            // A zero width means there has been no layout pass yet; onSizeChanged supplies the
            // size later.
            if (getMeasuredWidth() != 0) {
                indexer.setSize(getMeasuredWidth(), getMeasuredHeight() - getPaddingBottom());
            }

            setVerticalScrollBarEnabled(false);
        } else if(indexer != null) {
            indexer.release();
            indexer = null;

            setVerticalScrollBarEnabled(defaultVerticalScrollBarEnabled);
        }
    }

    @Override
    public void setOnScrollListener(final AbsListView.OnScrollListener listener) {
        super.setOnScrollListener(new HeaderAwareScrollListener(this, listener));
    }
}
