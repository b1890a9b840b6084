package com.meldalio.joyn.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * A custom EditText whose IME keeps its enter action instead of suppressing it.
 * Touch events are ignored until {@link #enableTouch()} is called.
 */
public class DoneActionMultilineEditText extends CustomEditText {
    /**
     * False by default: touch is ignored until enableTouch is called.
     */
    private boolean touchEnabled;

    public DoneActionMultilineEditText(Context context) {
        super(context);
    }

    public DoneActionMultilineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoneActionMultilineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void enableTouch() {
        touchEnabled = true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Clear the flag, so that the enter key triggers the editor action
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }

    /**
     * Returning false on the down event also means no further events of that gesture reach this
     * view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If touch is not enabled, ignore
        return touchEnabled && super.onTouchEvent(event);
    }
}
