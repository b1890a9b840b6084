/*
 * When a collapse animation ends, hides the menu's content container and resets the card
 * background to full vertical scale.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class CollapseEndListener extends AnimatorListenerAdapter {

    final PreCallFloatingCardMenu menu;

    CollapseEndListener(PreCallFloatingCardMenu menu) {
        super();
        this.menu = menu;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        menu.contentContainer.setVisibility(View.GONE);
        // Resetting the scale to 1 leaves the card at full height after the content is gone.
        menu.cardBackground.setScaleY(1f);
    }
}
