/*
 * Hides a row's icon, found by its "icon" tag, as soon as the collapse icon animator starts;
 * INVISIBLE keeps the icon's space, so the row layout does not shift.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class IconHideListener extends AnimatorListenerAdapter {
    final PreCallMenuView menuView;
    final View option;

    IconHideListener(PreCallMenuView menuView, View menuOption) {
        this.menuView = menuView;
        this.option = menuOption;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        option.findViewWithTag("icon").setVisibility(View.INVISIBLE);
    }
}
