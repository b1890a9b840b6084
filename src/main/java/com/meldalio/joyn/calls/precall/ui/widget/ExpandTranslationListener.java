/*
 * Each frame of the expand animator sets a menu row's translationY to the negated animated Float,
 * so values running from 0 toward translationOffset lift the row.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.animation.ValueAnimator;
import android.view.View;

final class ExpandTranslationListener implements ValueAnimator.AnimatorUpdateListener {
    final PreCallMenuView menuView;
    final View option;

    ExpandTranslationListener(PreCallMenuView menuView, View menuOption) {
        this.menuView = menuView;
        this.option = menuOption;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        option.setTranslationY(-(float) animation.getAnimatedValue());
    }
}
