/*
 * As an animation starts, sets the menu's tinted icon: the close drawable while the menu is not
 * expanded, and the menu's own icon otherwise.
 */
package com.meldalio.joyn.common.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.meldalio.joyn.R;

final class MenuIconChangeListener extends AnimatorListenerAdapter {
    final FloatingActionsMenu menu;

    MenuIconChangeListener(FloatingActionsMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        menu.setIconTint(!menu.isExpanded()
                ? menu.getResources().getDrawable(R.drawable.ic_dialer_search_close)
                : menu.getIcon());
    }
}
