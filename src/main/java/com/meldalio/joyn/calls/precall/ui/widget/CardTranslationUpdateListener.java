/*
 * Moves one item view sideways on each animation frame by copying the animator's current value
 * into the view's horizontal translation.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.animation.ValueAnimator;
import android.view.View;

final class CardTranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final PreCallMenuView menuView;
    final View            itemView;

    CardTranslationUpdateListener(PreCallMenuView menuView, View itemView) {
        this.menuView = menuView;
        this.itemView = itemView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, e.g. from ValueAnimator.ofFloat; Integer values
        // would fail this cast.
        float val = (Float) animation.getAnimatedValue();
        itemView.setTranslationX(val);
    }
}
