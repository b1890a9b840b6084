/*
 * Closes the palette popup when the menu key is released; other keys and key presses go unhandled,
 * so they pass on.
 */
package com.meldalio.joyn.malmal.ui.widget;

import android.view.KeyEvent;
import android.view.View;

final class PopupKeyListener implements View.OnKeyListener {
    final PalettePopup popup;

    PopupKeyListener(PalettePopup popup) {
        this.popup = popup;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            popup.dismiss();
            return true;
        } else {
            return false;
        }
    }
}
