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
        // The expanded flag and state change only when the animation ends; until then the previous
        // values remain.
        PreCallMenuView.setExpanded(menuView, expanded);
        PreCallMenuView.setState(menuView, state);
    }
}
