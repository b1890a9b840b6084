/*
 * Passes a color picked in the palette, unchanged, to the listener the popup was created with.
 */
package com.meldalio.joyn.malmal.ui.widget;

import com.meldalio.rcslib.ui.widget.colorpalette.ColorPalette;

final class PalettePopupListener implements ColorPalette.OnColorSelectedListener {
    final PalettePopup popup;

    PalettePopupListener(PalettePopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onColorSelected(int color) {
        popup.colorListener.onColorSelected(color);
    }
}
