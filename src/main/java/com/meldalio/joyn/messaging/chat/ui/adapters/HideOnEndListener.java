/*
 * Hides the captured view when an Animator ends by posting a HideViewRunnable to it. The
 * visibility change therefore runs later from the view's queue, not inside the animator callback.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideOnEndListener extends AnimatorListenerAdapter {
    final ChatAdapter adapter;
    final View view;

    HideOnEndListener(ChatAdapter chatAdapter, View view) {
        this.adapter = chatAdapter;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.post(new HideViewRunnable(this));
    }
}
