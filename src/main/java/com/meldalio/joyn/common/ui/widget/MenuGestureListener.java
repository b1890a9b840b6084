/*
 * Gesture callbacks for a FloatingActionsMenu: a touch-down is claimed only while touch gestures
 * are enabled and the menu is expanded, and a single tap collapses the menu.
 */
package com.meldalio.joyn.common.ui.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class MenuGestureListener extends GestureDetector.SimpleOnGestureListener {
    final FloatingActionsMenu menu;

    MenuGestureListener(FloatingActionsMenu menu) {
        this.menu = menu;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        return menu.touchGestureEnabled && menu.expanded;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        menu.collapse();
        return true;
    }
}
