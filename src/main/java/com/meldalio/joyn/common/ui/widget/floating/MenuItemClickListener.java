package com.meldalio.joyn.common.ui.widget.floating;

import android.view.View;

/**
 * Listener that gets called when the menu item is clicked.
 */
final class MenuItemClickListener implements View.OnClickListener {
    final FloatingMenuItem item;
    final FloatingMenu menu;

    MenuItemClickListener(final FloatingMenu menu, final FloatingMenuItem item) {
        this.menu = menu;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // While clicks are locked, selection is reported only after the collapse animation ends;
        // otherwise it is reported at once, without collapsing.
        if (menu.clickLocked) {
            // Collapse menu when an item is clicked
            menu.collapse(new ItemClickAnimationListener(this), true);

            return;
        }

        menu.notifySelected(item.getItemId());
    }
}
