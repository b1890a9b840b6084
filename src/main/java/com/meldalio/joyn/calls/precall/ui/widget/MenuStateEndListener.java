/*
 * When a menu animation ends, reports the expanded flag and the state value, both fixed at
 * construction, to the menu view through its static helpers.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class MenuStateEndListener extends AnimatorListenerAdapter {

    final PreCallMenuView menuView;
    final boolean         expanded;
    final int             state;

    MenuStateEndListener(PreCallMenuView menuView, boolean expanded, int state) {
        this.menuView = menuView;
        this.expanded = expanded;
        this.state = state;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Expansion and the tapped option are reported only when the animation ends.
        PreCallMenuView.notifyExpanded(menuView, expanded);
        // The expanded flag is reported before the option tap, so listeners already see the new
        // expansion when the tap arrives.
        PreCallMenuView.dispatchOptionTapped(menuView, state);
    }
}
