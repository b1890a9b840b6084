package com.meldalio.joyn.common.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ViewHideListener extends AnimatorListenerAdapter {
    final FloatingActionsMenu menu;
    final View view;

    ViewHideListener(FloatingActionsMenu menu, View view) {
        this.menu = menu;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // When the animation ends, the view is taken out of layout.
        view.setVisibility(View.GONE);
    }
}
