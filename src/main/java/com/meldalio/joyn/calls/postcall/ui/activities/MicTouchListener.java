/*
 * Ends a voice recording when the finger is lifted from the mic button, or the gesture is
 * cancelled, while a recording started by the long press is running.
 */
package com.meldalio.joyn.calls.postcall.ui.activities;

import android.view.MotionEvent;
import android.view.View;

final class MicTouchListener implements View.OnTouchListener {

    final PostCallActivity activity;

    MicTouchListener(PostCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Outside a recording, touches pass through untouched, so the long press can still fire.
        if (!activity.recording) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            activity.recording = false;
            v.setPressed(false);
            activity.stopRecording();
            // Consuming the release keeps the button's own touch handling from seeing it, so the
            // pressed state is cleared by hand.
            return true;
        }
        return false;
    }
}
