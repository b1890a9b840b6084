/*
 * Palette listener that forwards each selected color unchanged to the activity's
 * onBackgroundColorPicked.
 */
package com.meldalio.joyn.malmal.ui.activities;

import com.meldalio.rcslib.ui.widget.colorpalette.ColorPalette;

final class ColorChangeListener implements ColorPalette.OnColorSelectedListener {
    final PaintingActivity activity;

    ColorChangeListener(PaintingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onColorSelected(int color) {
        activity.onBackgroundColorPicked(color);
    }
}
