/*
 * Moves the call commander's floating button sideways by a computed offset. The display size is
 * read each time the task runs, so the target follows the current screen width.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.graphics.Point;

import com.meldalio.rcslib.utils.ViewUtils;

/**
 * Slides the floating button horizontally towards the center of the screen.
 */
final class CallCommanderCenterButtonTask implements Runnable {
    private final CallCommanderActivity activity;

    CallCommanderCenterButtonTask(CallCommanderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        final int margin = ViewUtils.dpToPx(activity, 16.0F);

        // Example: a 1080 px wide display, a 144 px button and a 48 px margin (16 dp at 3x
        // density) give 540 - 72 - 48 = 420 px of translation from the button's laid-out position.
        int buttonCenter = size.x / 2 - activity.getFloatingButton().getWidth() / 2 - margin;
        activity.getFloatingButton().animate().translationX(buttonCenter).start();
    }
}
