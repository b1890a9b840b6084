/*
 * Loads an image file as the painting background and reports the change to the activity.
 */
package com.meldalio.joyn.malmal.ui.activities;

import android.graphics.drawable.Drawable;

import com.meldalio.joyn.common.ImageUtils;
import com.meldalio.rcslib.utils.files.FileUtils2;
import timber.log.Timber;

final class SetBackgroundFileRunnable implements Runnable {
    final PaintingActivity activity;
    final String path;

    SetBackgroundFileRunnable(PaintingActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void run() {
        // A missing or empty file is logged and ignored, and the current background stays as it
        // is.
        if (!FileUtils2.isNonEmptyFile(path)) {
            Timber.d("Unable to set background: File does not exit.");
            return;
        }

        // Loading is skipped when the path equals the stored background name, so choosing the same
        // file again causes no decode and no onChanged.
        if (activity.mPaintingScreen.getBackgroundName() == null || !activity.mPaintingScreen.getBackgroundName().equals(path)) {
            // The image is loaded at the canvas width and height, and its path is stored as the
            // background name before the drawable is set.
            Drawable drawable = ImageUtils.getDrawableFromPath(activity.getApplicationContext(), path,
                    activity.mPaintingScreen.getCanvasWidth(), activity.mPaintingScreen.getCanvasHeight());
            activity.mPaintingScreen.setBackgroundName(path);
            activity.mPaintingScreen.setBackgroundDrawable(drawable);
            activity.onChanged();
        }
    }
}
