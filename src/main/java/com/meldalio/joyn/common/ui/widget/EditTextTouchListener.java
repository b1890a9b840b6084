package com.meldalio.joyn.common.ui.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the external touch listener the event first, then tracks touches on the two drawables
 * while a backListener is set.
 */
final class EditTextTouchListener implements View.OnTouchListener {

    final CustomEditText editText;

    EditTextTouchListener(CustomEditText editText) {
        this.editText = editText;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        /**
         * Let the external touch listener handle the event first
         */
        boolean isConsumed = editText.touchListener != null && editText.touchListener.onTouch(view, motionEvent);
        /**
         * Handle touches on the drawables
         */
        if (editText.backListener != null) {
            // A drawable counts as tapped only if DOWN and UP both land on it. drawableInset
            // remembers which drawable DOWN hit.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Reset on every DOWN so the previous gesture's drawable does not carry over.
                editText.drawableInset = 0;
                /**
                 * Touch the first drawable
                 */
                if (CustomEditText.isLeftDrawableTouched(editText, motionEvent)) {

                    /**
                     * Remember that the first drawable was touched
                     */
                    editText.drawableInset = CustomEditText.Position.FIRST;
                }
                /**
                 * Touch the second drawable
                 */
                else if (CustomEditText.isRightDrawableTouched(editText, view, motionEvent)) {

                    /**
                     * Remember that the second drawable was touched
                     */
                    editText.drawableInset = CustomEditText.Position.SECOND;
                }
                /**
                 * Consume the event, if the first or second drawable is touched 
                 */
                if (editText.drawableInset != 0) {
                    // Returning true keeps the EditText's own handling from seeing this DOWN.
                    return true;
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                /**
                 * Check if the first or second drawable was initially touched
                 */
                if (editText.drawableInset == CustomEditText.Position.FIRST && CustomEditText.isLeftDrawableTouched(editText, motionEvent)) {
                    /**
                     * Notify the listener, consume the event if it asks for it.
                     */
                    if (editText.backListener.shouldConsumeBack()) {
                        // If shouldConsumeBack returns false, the UP falls through and the
                        // external listener's result is returned.
                        return true;
                    }
                }
                // Separate check so an UP on the second drawable is handled even after the first
                // branch fell through.
                if (editText.drawableInset == CustomEditText.Position.SECOND && CustomEditText.isRightDrawableTouched(editText, view, motionEvent)) {
                    /**
                     * Notify the listener, consume the event if it asks for it.
                     */
                    if (editText.backListener.shouldConsumeBack()) {
                        return true;
                    }
                }
            }
        }

        // Without a backListener, or for other actions, only the external listener decides
        // consumption.
        return isConsumed;
    }
}
