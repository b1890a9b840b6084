/*
 * Resizes one item view on each animation frame by writing the animator's current value into the
 * view's layout width.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

final class CardWidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final PreCallMenuView menuView;
    final View            itemView;

    CardWidthUpdateListener(PreCallMenuView menuView, View itemView) {
        this.menuView = menuView;
        this.itemView = itemView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer pixel widths, e.g. from ValueAnimator.ofInt.
        int val = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = val;
        // The params are set again because changing the width field alone does not request a new
        // layout.
        itemView.setLayoutParams(layoutParams);
    }
}
