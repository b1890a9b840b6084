/*
 * Runnable that exports the painting screen's bitmap and hands it to a new SaveMalmalTask, passing
 * the shouldSave flag on to that task.
 */
package com.meldalio.joyn.malmal.ui.activities;

final class BitmapTaskRunnable implements Runnable {
    final PaintingActivity activity;
    final boolean shouldSave;

    BitmapTaskRunnable(PaintingActivity activity, boolean shouldSave) {
        this.activity = activity;
        this.shouldSave = shouldSave;
    }

    @Override
    public final void run() {
        activity.new SaveMalmalTask(shouldSave).execute(activity.mPaintingScreen.exportBitmap());
    }
}
