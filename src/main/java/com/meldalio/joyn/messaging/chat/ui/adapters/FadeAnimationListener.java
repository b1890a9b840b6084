/*
 * Handles the visibility swap for the fade started by a FadeInStatusListener. The retry button
 * turns visible when the fade starts, so its fade-in can be seen. When the fade ends, the progress
 * bar is removed from layout and the retry button is shown.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.view.View;
import android.view.animation.Animation;

import com.meldalio.joyn.common.ui.animation.FlipAnimations;
import com.meldalio.rcslib.utils.ViewUtils;

final class FadeAnimationListener extends FlipAnimations.AnimationListenerAdapter {
    final FadeInStatusListener parent;

    FadeAnimationListener(FadeInStatusListener fadeInStatusListener) {
        parent = fadeInStatusListener;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        ViewUtils.setVisibilityIfChanged(parent.holder.progressBar, View.GONE);
        parent.holder.retryButton.show(true);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        ViewUtils.setVisibilityIfChanged(parent.holder.retryButton, View.VISIBLE);
    }
}
