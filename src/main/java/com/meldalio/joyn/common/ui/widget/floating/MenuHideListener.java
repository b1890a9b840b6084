/*
 * Finishes hiding the menu after its animator ends: it notifies the open listener if one is set,
 * then hides the main button and the whole menu.
 */
package com.meldalio.joyn.common.ui.widget.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener that gets called when the menu is hidden.
 */
final class MenuHideListener extends AnimatorListenerAdapter {
    final FloatingMenu menu;

    MenuHideListener(FloatingMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (menu.openListener != null) {
            menu.openListener.onOpen();
        }

        // INVISIBLE keeps the button's layout space, while GONE removes the menu's.
        menu.mainButton.setVisibility(View.INVISIBLE);
        menu.setVisibility(View.GONE);
    }
}
