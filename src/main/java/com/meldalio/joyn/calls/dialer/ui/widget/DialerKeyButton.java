/*
 * FrameLayout keypad key that reports each change of its pressed state to one PressListener;
 * DialerView registers itself, so these changes become digits and tones.
 */
package com.meldalio.joyn.calls.dialer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DialerKeyButton extends FrameLayout {
    public interface PressListener {
        void onPressChanged(View view, boolean pressed);
    }

    private PressListener listener;

    public DialerKeyButton(Context context) {
        super(context);
    }

    public DialerKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialerKeyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void setListener(PressListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is told after the framework has updated the state, for both press and release,
     * so the receiver sees matching down and up calls.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (listener != null) listener.onPressChanged(this, pressed);
    }
}
