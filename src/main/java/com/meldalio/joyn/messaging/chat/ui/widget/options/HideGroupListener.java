package com.meldalio.joyn.messaging.chat.ui.widget.options;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.meldalio.rcslib.utils.ViewUtils;

/**
 * A special implementation to listen for events of
 * hiding an option-group (left or right list item swipe)
 */
final class HideGroupListener extends AnimatorListenerAdapter {
    final ViewGroup group;

    HideGroupListener(ViewGroup group) {
        this.group = group;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Runs only after the close animation ends, so the options stay drawn while the content
        // slides back.
        ViewUtils.setVisibilityIfChanged(group, View.INVISIBLE);
    }
}
