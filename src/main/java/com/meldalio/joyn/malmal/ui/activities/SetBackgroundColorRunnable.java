/*
 * Applies a background color and calls onChanged only when the painting screen exists and its
 * color differs, so picking the current color again reports nothing.
 */
package com.meldalio.joyn.malmal.ui.activities;

final class SetBackgroundColorRunnable implements Runnable {
    final PaintingActivity activity;
    final int color;

    SetBackgroundColorRunnable(PaintingActivity activity, int color) {
        this.activity = activity;
        this.color = color;
    }

    @Override
    public final void run() {
        if (activity.mPaintingScreen != null && activity.mPaintingScreen.getBackgroundColor() != color) {
            activity.mPaintingScreen.setBackgroundColor(color);
            activity.onChanged();
        }
    }
}
