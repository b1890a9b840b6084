/*
 * Passes every touch on the subject area to the form's gestureDetector and consumes it; on UP or
 * CANCEL it clears tapEnabled, so the first scroll of the next gesture in SubjectGestureListener
 * submits the subject again.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.view.MotionEvent;
import android.view.View;

final class ScrollTouchListener implements View.OnTouchListener {
    final ContactProfileEnCallForm form;

    ScrollTouchListener(ContactProfileEnCallForm contactProfileEnCallForm) {
        this.form = contactProfileEnCallForm;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        form.gestureDetector.onTouchEvent(motionEvent);

        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL ||
                motionEvent.getAction() == MotionEvent.ACTION_UP) {
            form.tapEnabled = false;
        }

        return true;
    }
}
