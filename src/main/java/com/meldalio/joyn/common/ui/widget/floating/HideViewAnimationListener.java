/*
 * Hides a view once its animator ends, setting it to GONE so it also gives up its layout space
 * instead of only being transparent.
 */
package com.meldalio.joyn.common.ui.widget.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Animation listener that gets called when the view has finished hiding.
 */
final class HideViewAnimationListener extends AnimatorListenerAdapter {
    final FloatingMenu menu;
    final View view;

    HideViewAnimationListener(final FloatingMenu menu, final View view) {
        this.menu = menu;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
    }
}
