/*
 * Keeps the menu container's height in step with a running animator. On each frame it copies the
 * animated integer into the container's layout height and writes the params back.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Used to update the height of the {@link MediaMenuContainer} view as it animates
 */
final class MediaMenuHeightListener implements ValueAnimator.AnimatorUpdateListener {
    final MediaMenuContainer container;

    MediaMenuHeightListener(MediaMenuContainer container) {
        this.container = container;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an int-valued animator; any other value type throws ClassCastException
        // here.
        int height = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = height;
        // Setting the params back is what makes the view lay itself out again at the new height.
        container.setLayoutParams(params);
    }
}
