package com.meldalio.joyn.messaging.chat.ui.widget.options;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * A listener to watch when the swipe activation buttons are hidden
 * and act appropriately (set their visibility state to INVISIBLE)
 */
final class HideButtonListener extends AnimatorListenerAdapter {
    final ListOptionsButton button;

    HideButtonListener(ListOptionsButton button) {
        this.button = button;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // INVISIBLE rather than GONE keeps the button counted and laid out for the next reveal.
        button.setVisibility(View.INVISIBLE);
    }
}
