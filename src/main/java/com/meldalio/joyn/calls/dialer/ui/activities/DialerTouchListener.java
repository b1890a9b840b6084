/*
 * Touch handler that closes the dialer and consumes the touch when the number field exists and is
 * empty. Otherwise it returns false, so the view handles the touch as usual.
 */
package com.meldalio.joyn.calls.dialer.ui.activities;

import android.view.MotionEvent;
import android.view.View;

final class DialerTouchListener implements View.OnTouchListener {

    final DialerActivity activity;

    DialerTouchListener(DialerActivity activity_in) {
        super();
        activity = activity_in;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (activity.numberView != null && activity.numberView.length() == 0) {
            // Empty number: treat the touch as "cancel"
            activity.finish();
            return true;
        }
        return false;
    }

}
