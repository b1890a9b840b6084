package com.meldalio.joyn.messaging.chat.ui.widget.options;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.CustomListView;

/**
 * Use a custom ListView that enables swipe options when
 * holding & moving on a list item
 */
public class OptionsListView extends CustomListView implements OptionsSwipeListener.VisiblePositions {

    /**
     * The swipe touch listener to manage the swipe gestures
     */
    private OptionsSwipeListener touchListener;

    /**
     * Class constructor
     * @param context Context
     */
    public OptionsListView(Context context) {
        super(context);
    }

    /**
     * Class constructor
     * @param context Context
     * @param attrs AttributeSet
     */
    public OptionsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Class constructor
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle int
     */
    public OptionsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void readAttributes(Context context, AttributeSet attrs) {
        super.readAttributes(context, attrs);
        // Indices 0, 1 and 2 are read as the left options, right options and content view ids of
        // each row, in that order.
        TypedArray a = context.getTheme().obtainStyledAttributes(
            attrs, R.styleable.OptionsListView, 0, 0);

        int leftOptionsId, rightOptionsId, contentViewId;
        try {
            leftOptionsId = a.getResourceId(0, 0);
            rightOptionsId = a.getResourceId(1, 0);
            contentViewId = a.getResourceId(2, 0);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }

        // All three ids are required; a missing one fails at inflation instead of later inside the
        // swipe listener.
        if (leftOptionsId == 0 || rightOptionsId == 0 || contentViewId == 0) {
            throw new RuntimeException("No LeftOption, RightOptions or ItemDetails Ids provided");
        }

        // This listener takes over all touch handling for the list and replaces any earlier touch
        // listener.
        touchListener = new OptionsSwipeListener(getContext(), this, leftOptionsId, rightOptionsId, contentViewId);
        setOnTouchListener(touchListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setScrollingEnabled(boolean enabled) {
        // Disabling drops the item click listener; the stored itemClickListener is restored on
        // enable.
        setOnItemClickListener(enabled ? itemClickListener : null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setTouchEnabled(boolean enabled) {
        // Disabling drops the item long click listener; the stored itemLongClickListener is
        // restored on enable.
        setOnItemLongClickListener(enabled ? itemLongClickListener : null);
    }
}
