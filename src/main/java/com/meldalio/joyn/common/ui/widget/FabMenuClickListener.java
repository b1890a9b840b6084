/*
 * Handles a click on a button in a FloatingActionsMenu. When a toggle is pending, it first
 * animates the labels of the visible buttons away with staggered delays. It then sends the clicked
 * view's id to the menu's listener, either at once or, while menu.ignoreTouch is set, only after a
 * collapse animation ends, through FabMenuDelayedClickListener.
 */
package com.meldalio.joyn.common.ui.widget;

import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.meldalio.joyn.R;

final class FabMenuClickListener implements View.OnClickListener {
    final FloatingActionsMenu menu;
    final FloatingActionButton button;

    FabMenuClickListener(FloatingActionsMenu menu, FloatingActionButton button) {
        this.menu = menu;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        // Labels of visible buttons get a growing delay; animationStaggerDelay 50 gives 50, 100, 150 for
        // three buttons.
        if (menu.pendingToggle) {
            int i = 0;
            for (int j = 0; j < menu.buttons.size(); j++) {
                FloatingActionButton fab =
                        menu.buttons.get(j);
                // Hidden buttons add no delay.
                if (fab.getVisibility() != View.GONE) {
                    i += menu.animationStaggerDelay;
                    // The label view is stored on each button as a tag under R.id.fab_label, and
                    // buttons without one are passed over.
                    View label = (View) fab.getTag(R.id.fab_label);
                    if (label != null) {
                        FloatingActionsMenu.hideViewAnimated(menu, label, i);
                    }
                }
            }
        }
        // In this branch the id is delivered later by the collapse animation's end callback;
        // returning here keeps it from also being delivered now, which would notify the listener
        // twice.
        if (menu.ignoreTouch) {
            FloatingActionsMenu.collapseAnimated(menu
                    , new FabMenuDelayedClickListener(this, view));
            return;
        }
        menu.notifyListener(view.getId());
    }
}
