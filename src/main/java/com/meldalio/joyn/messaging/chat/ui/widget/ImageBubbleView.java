/*
 * Extends BubbleView with its own parsing of the direction and tail attributes, an empty height
 * adjustment, and a selection overlay child that setSelected shows or hides.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.meldalio.joyn.R;

/**
 * Bubble view for images with a direction, an optional tail and a selection overlay.
 */
public class ImageBubbleView extends BubbleView {

	private View overlayView;

	public ImageBubbleView(final Context context, final AttributeSet attrs) {
	    this(context, attrs, 0);
	}

    public ImageBubbleView(final Context context, final AttributeSet attrs, final int defStyle) {
        super (context, attrs, defStyle);
    }

	@Override
	protected final void initAttributes(final AttributeSet attrs, final int defStyle) {
	    // With no attribute set, outgoing and tailEnabled keep whatever values they already hold.
	    if (attrs == null) {
	        return;
	    }
	    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImageBubbleView, defStyle, 0);

		try {
    		// Outgoing only when index 0 equals the outgoing-direction integer resource; a missing
    		// value counts as incoming.
    		if (a.hasValue(0)) {
    			outgoing = a.getInt(0, 0) == getContext().getResources().getInteger(R.integer.message_bubble_view_direction_outgoing);
    		} else {
    			outgoing = false;
    		}
    		if (a.hasValue(0)) {
    			outgoing = a.getInt(0, 0) == getContext().getResources().getInteger(R.integer.message_bubble_view_direction_outgoing);
    		} else {
                outgoing = false;
    		}
    		if (a.hasValue(1)) {
    			tailEnabled = a.getBoolean(1, false);
    		} else {
    			tailEnabled = false;
    		}
		} finally {
            // In finally, so the array is recycled even if a read throws.
            a.recycle();
		}
	}

	@Override
	protected final void adjustMeasuredHeight() {
		// leave it empty here.
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		//select
		overlayView = this.findViewById(R.id.chat_item_overlay);
		if (overlayView != null) {
			overlayView.setVisibility(selected ? VISIBLE : GONE);
		}
	}

}
