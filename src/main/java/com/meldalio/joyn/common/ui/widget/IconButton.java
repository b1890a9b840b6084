/*
 * Extends TintImageView touch handling to force the pressed state during a gesture and to hand the
 * release to IconButtonUnpressRunnable after a delay.
 */
package com.meldalio.joyn.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.meldalio.rcslib.ui.widget.TintImageView;

/**
 * Image button that keeps its pressed state for a short time after release.
 *
 */
public class IconButton extends TintImageView {

    public IconButton(Context context) {
        super(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // Up and cancel schedule the runnable 350 ms later, and nothing removes earlier posts, so
        // quick repeated taps queue one runnable each. Any other action, such as down or move,
        // forces pressed on after super has handled it.
        if ((event.getActionMasked() == MotionEvent.ACTION_UP) ||
                (event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            postDelayed(new IconButtonUnpressRunnable(this), 350L);
        } else {
            setPressed(true);
        }

        return handled;
    }
}
