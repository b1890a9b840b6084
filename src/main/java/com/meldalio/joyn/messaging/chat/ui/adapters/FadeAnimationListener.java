package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.view.animation.Animation;

import com.meldalio.joyn.common.ui.animation.FullAnimationListener;
import com.meldalio.rcslib.utils.ViewUtils;

/**
 * Finishes the swap started in FadeInStatusListener. The retry view becomes visible at start so
 * its fade shows. At the end the status view is hidden.
 */
final class FadeAnimationListener extends FullAnimationListener {
    final FadeInStatusListener parent;

    FadeAnimationListener(FadeInStatusListener fadeInStatusListener) {
        parent = fadeInStatusListener;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        ViewUtils.setVisibilityIfChanged(parent.holder.deliverStatusView, 8);
        parent.holder.retryView.show(true);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        ViewUtils.setVisibilityIfChanged(parent.holder.retryView, 0);
    }
}
