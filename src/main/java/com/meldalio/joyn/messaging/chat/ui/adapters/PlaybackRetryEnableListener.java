/*
 * Enables the PlaybackCallback's view when the flip-in started by onPaused ends, so input returns
 * only once the flip has finished.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.view.animation.Animation;

import com.meldalio.joyn.common.ui.animation.FlipAnimations;

final class PlaybackRetryEnableListener extends FlipAnimations.AnimationListenerAdapter {
    final PlaybackCallback parent;

    PlaybackRetryEnableListener(PlaybackCallback playbackCallback) {
        parent = playbackCallback;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        parent.view.setEnabled(true);
    }
}
