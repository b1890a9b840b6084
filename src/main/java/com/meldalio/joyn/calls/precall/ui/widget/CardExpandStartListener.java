/*
 * When an expand animation starts, squashes the menu's card background to the given vertical
 * scale, then grows it back to full height over 150 ms.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class CardExpandStartListener extends AnimatorListenerAdapter {

    final PreCallFloatingCardMenu menu;
    final float scale;

    CardExpandStartListener(PreCallFloatingCardMenu menu, float scale) {
        super();
        this.menu = menu;
        this.scale = scale;
    }

    @Override public final void onAnimationStart(Animator animation) {
        // The scale is set before the grow starts, so the card always grows from the given value,
        // e.g. 0.5 up to 1.
        menu.cardBackground.setScaleY(scale);
        menu.cardBackground.animate().setDuration(150L).scaleY(1f);
        // The content is shown at the start so it appears while the card grows.
        menu.contentContainer.setVisibility(View.VISIBLE);
    }
}
