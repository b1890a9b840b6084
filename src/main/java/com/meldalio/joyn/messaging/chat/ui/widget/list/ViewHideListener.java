/*
 * Finishes a timestamp hide: at start it sets the owner's animating flag, and at end it makes the
 * timestamp invisible, restores its alpha to 1 for the next reveal, and clears both optionsShown
 * and animating.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ViewHideListener extends AnimatorListenerAdapter {

    final TimestampAnimator owner;
    final View view;

    ViewHideListener(TimestampAnimator owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
            view.setAlpha(1);
        }
        owner.optionsShown.set(false);
        owner.animating.set(false);
    }

    @Override public final void onAnimationStart(Animator animation) {
        owner.animating.set(true);
    }
}
