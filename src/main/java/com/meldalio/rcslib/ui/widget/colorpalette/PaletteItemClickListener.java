/*
 * Handles taps on a ColorPalette cell by writing the tapped color into the palette's fields,
 * rebinding its adapter, then notifying its listener.
 */
package com.meldalio.rcslib.ui.widget.colorpalette;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for clicks on palette items.
 */
final class PaletteItemClickListener
        implements AdapterView.OnItemClickListener {

    final ColorPalette palette;

    /**
     * Constructor.
     *
     * @param palette The palette where the click happens.
     */
    PaletteItemClickListener(final ColorPalette palette) {
        this.palette = palette;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent,
                                  final View view,
                                  final int position,
                                  final long id) {

        // Selection and rebinding happen only while a listener is set; otherwise a click changes
        // nothing.
        if (palette.listener != null) {
            final int color = palette.colors[position];
            palette.selectedColor = color;
            palette.adapter.notifyDataSetChanged();
            palette.listener.onColorSelected(color);
        }
    }
}
