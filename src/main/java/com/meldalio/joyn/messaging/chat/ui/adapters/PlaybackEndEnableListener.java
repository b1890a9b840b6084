/*
 * Enables the PlaybackCallback's view when the flip-in started by onReleased ends, so the view
 * takes input only after the flip has finished.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.view.animation.Animation;

import com.meldalio.joyn.common.ui.animation.FlipAnimations;

final class PlaybackEndEnableListener extends FlipAnimations.AnimationListenerAdapter {
    final PlaybackCallback parent;

    PlaybackEndEnableListener(PlaybackCallback playbackCallback) {
        parent = playbackCallback;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        parent.view.setEnabled(true);
    }
}
