/*
 * When the menu's hide animation ends, the main button becomes invisible and the whole menu is
 * taken out of layout with GONE.
 */
package com.meldalio.joyn.common.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class MenuHideListener extends AnimatorListenerAdapter {
    final FloatingActionsMenu menu;

    MenuHideListener(FloatingActionsMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        menu.mainButton.setVisibility(View.INVISIBLE);
        menu.setVisibility(View.GONE);
    }
}
