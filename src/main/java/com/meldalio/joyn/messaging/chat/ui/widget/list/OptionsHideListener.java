/*
 * Once a bubble's slide-back animation ends, makes its options container invisible through
 * SwipeOptionsHandler.hideOptions, so the buttons vanish only after the bubble has covered them
 * again.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

final class OptionsHideListener extends AnimatorListenerAdapter {

    final SwipeOptionsHandler owner;
    final ViewGroup group;

    OptionsHideListener(SwipeOptionsHandler owner, ViewGroup group) {
        this.owner = owner;
        this.group = group;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        SwipeOptionsHandler.hideOptions(group);
    }
}
