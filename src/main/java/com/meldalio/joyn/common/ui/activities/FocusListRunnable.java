package com.meldalio.joyn.common.ui.activities;

/**
 * Notifies the ListView of the activity that it is available
 * as a focusable view.
 */
final class FocusListRunnable implements Runnable {

    final CustomABListActivity activity;

    FocusListRunnable(CustomABListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Reads listView when it runs, so it uses the ListView that initListView set last.
        activity.listView.focusableViewAvailable(activity.listView);
    }
}
