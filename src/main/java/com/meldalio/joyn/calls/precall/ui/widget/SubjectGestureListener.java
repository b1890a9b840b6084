/*
 * Gesture callbacks for the subject area, fed by ScrollTouchListener: a scroll submits the subject
 * once per gesture, and a single tap is hit-tested against the predefined subject rows and
 * forwarded to the form's editClickListener.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

final class SubjectGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ContactProfileEnCallForm form;

    SubjectGestureListener(ContactProfileEnCallForm contactProfileEnCallForm) {
        form = contactProfileEnCallForm;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!form.tapEnabled) {
            form.tapEnabled = true;
            form.submitSubject();
        }

        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        ViewGroup menuLayout = form.predefinedSubjects;

        View selectedView = null;
        for (int i = 0, childCount = menuLayout.getChildCount(); i < childCount; ++i) {
            View menuItem = menuLayout.getChildAt(i);

            final int[] location = new int[2];
            menuItem.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            // Strict screen-coordinate bounds: a child at x 100 that is 200 px wide catches raw x
            // 150 but not 100 or 300, and the first hit wins.
            if (e.getRawX() > x && e.getRawX() < x + menuItem.getWidth() && e.getRawY() > y && e.getRawY() < y + menuItem.getHeight()) {
                selectedView = menuItem;
                break;
            }
        }

        // A tap on no child, or on a disabled one, is ignored but still reported as handled.
        if (selectedView != null && selectedView.isEnabled()) {
            form.editClickListener.onClick(selectedView);
        }

        return true;
    }
}
