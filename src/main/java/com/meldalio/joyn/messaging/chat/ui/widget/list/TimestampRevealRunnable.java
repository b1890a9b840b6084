/*
 * Run by TimestampAnimator's handler 5 s after a reveal; starts the hide animation for whichever
 * row is still lifted, and does nothing when none is.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.list;

import android.animation.Animator;

final class TimestampRevealRunnable implements Runnable {

    final TimestampAnimator owner;

    TimestampRevealRunnable(TimestampAnimator owner) {
        this.owner = owner;
    }

    @Override public final void run() {
        final Animator hideAnim = owner.getPendingAnimator();
        if (hideAnim != null) {
            hideAnim.start();
        }
    }
}
