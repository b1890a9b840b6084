/*
 * Each frame of the collapse animator lifts a menu row by setting its translationY to the negated
 * animated value; the cast relies on the Float values from the ofFloat animator in animateOptions.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.animation.ValueAnimator;
import android.view.View;

final class CollapseTranslationListener implements ValueAnimator.AnimatorUpdateListener {
    final PreCallMenuView menuView;
    final View option;

    CollapseTranslationListener(PreCallMenuView menuView, View menuOption) {
        this.menuView = menuView;
        this.option = menuOption;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        option.setTranslationY(- (float) animation.getAnimatedValue());
    }
}
