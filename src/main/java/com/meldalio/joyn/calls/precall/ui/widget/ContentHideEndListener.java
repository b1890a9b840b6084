/*
 * When an animation ends, removes the menu's collapsed content view from the layout.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ContentHideEndListener extends AnimatorListenerAdapter {

    final PreCallFloatingCardMenu menu;

    ContentHideEndListener(PreCallFloatingCardMenu menu) {
        super();
        this.menu = menu;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        // Hiding waits until the end, so the view stays on screen for the whole animation.
        menu.contentCollapsed.setVisibility(View.GONE);
    }
}
