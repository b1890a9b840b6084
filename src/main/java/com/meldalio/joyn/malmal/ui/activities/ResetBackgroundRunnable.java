/*
 * Sets the painting background color to -1 and reports a change every time, with no null check and
 * no comparison to the current color.
 */
package com.meldalio.joyn.malmal.ui.activities;

final class ResetBackgroundRunnable implements Runnable {
    final PaintingActivity activity;

    ResetBackgroundRunnable(PaintingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.mPaintingScreen.setBackgroundColor(-1);
        activity.onChanged();
    }
}
