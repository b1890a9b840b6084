/*
 * Dismisses the dialog on taps that land outside its root view. Installed on the root's parent, it
 * compares raw screen coordinates with the root's on-screen rectangle.
 */
package com.meldalio.joyn.calls.postcall.ui.activities;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

final class OutsideTouchListener implements View.OnTouchListener {

    final PostCallActivity activity;

    OutsideTouchListener(PostCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int[] location = new int[2];
            activity.rootView.getLocationOnScreen(location);
            Rect rect = new Rect(location[0], location[1], location[0] + activity.rootView.getWidth(), location[1] + activity.rootView.getHeight());
            // Claiming a down outside the dialog routes the rest of that gesture here, so its
            // ACTION_UP reaches the finish call below.
            if(!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return true;
            }
        }
        if(event.getActionMasked() == MotionEvent.ACTION_UP) {
            activity.finish();
        }
        return false;
    }
}
