package com.meldalio.joyn.common.ui.widget.floating;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Detects gestures
 */
final class MenuGestureListener extends GestureDetector.SimpleOnGestureListener {
    final FloatingMenu menu;

    MenuGestureListener(final FloatingMenu menu) {
        this.menu = menu;
    }

    // This is necessary for the onSingleTapUp method to be called
    @Override
    public boolean onDown(MotionEvent e) {
        // Down events are claimed only while gestures are enabled and the menu is expanded, so a
        // tap collapses the menu only then.
        return menu.gestureEnabled && menu.expanded;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        menu.collapseDefault();
        return true;
    }
}
