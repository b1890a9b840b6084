/*
 * Exports the painting screen's current bitmap and hands it, together with the stored flag, to a
 * new SaveDrawingTask created on the activity.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.graphics.Bitmap;

final class SketchBitmapRunnable implements Runnable {

    final SharedSketchActivity activity;

    final boolean flag;

    SketchBitmapRunnable(SharedSketchActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void run() {
        //load final bitmap
        final Bitmap bitmap = activity.mPaintingScreen.exportBitmap();
        // The qualified inner-class creation binds the task to this activity instance.
        activity.
            new SaveDrawingTask(flag)
            .execute(bitmap);
    }
}
