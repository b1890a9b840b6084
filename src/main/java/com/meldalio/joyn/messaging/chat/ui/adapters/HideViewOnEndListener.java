/*
 * Sets the parent PlaybackCallback's view to GONE when the flip-out started on resume ends. The
 * view stays drawn for the whole flip and leaves the layout only afterwards.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.view.View;
import android.view.animation.Animation;

import com.meldalio.joyn.common.ui.animation.FlipAnimations;
import com.meldalio.rcslib.utils.ViewUtils;

final class HideViewOnEndListener extends FlipAnimations.AnimationListenerAdapter {
    final PlaybackCallback parent;

    HideViewOnEndListener(PlaybackCallback playbackCallback) {
        this.parent = playbackCallback;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        ViewUtils.setVisibilityIfChanged(parent.view, View.GONE);
    }
}
