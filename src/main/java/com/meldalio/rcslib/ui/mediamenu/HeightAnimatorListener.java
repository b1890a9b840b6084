/*
 * Sets the container's layout height to each animated value, so an integer height animation
 * resizes the container frame by frame.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final EmojiMenuContainer container;

    HeightAnimatorListener(EmojiMenuContainer container) {
        this.container = container;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values; any other type fails on this cast.
        int height = (Integer) animation.getAnimatedValue();

        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = height;
        // Setting the params again requests a new layout at the new height.
        container.setLayoutParams(params);
    }
}
