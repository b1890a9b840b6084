/*
 * Tracks a timestamp reveal animation for TimestampAnimator: on start it sets the owner's
 * animating and optionsShown flags and records position as lastRevealedPosition, and on end it
 * clears animating only.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class AnimationStateListener extends AnimatorListenerAdapter {

    final TimestampAnimator owner;
    final int position;

    AnimationStateListener(TimestampAnimator owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        // optionsShown stays set until a hide animation ends in ViewHideListener.
        owner.animating.set(false);
    }

    @Override public final void onAnimationStart(Animator animation) {
        owner.animating.set(true);
        owner.optionsShown.set(true);
        owner.lastRevealedPosition = position;
    }
}
