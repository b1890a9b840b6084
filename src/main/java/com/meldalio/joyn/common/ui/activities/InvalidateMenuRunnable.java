package com.meldalio.joyn.common.ui.activities;

/**
 * Runnable which invalidates the options menu of the activity,<br>
 * triggering a redraw of the menu items of the actionbar.
 */
final class InvalidateMenuRunnable implements Runnable {

    final CustomABActivity activity;

    InvalidateMenuRunnable(CustomABActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Rebuilds the toolbar menu items through the options menu callbacks.
        activity.invalidateOptionsMenu();
    }
}
