/*
 * When an animation starts, shows the menu's collapsed content view.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ContentShowStartListener extends AnimatorListenerAdapter {

    final PreCallFloatingCardMenu menu;

    ContentShowStartListener(PreCallFloatingCardMenu menu) {
        super();
        this.menu = menu;
    }

    @Override public final void onAnimationStart(Animator animation) {
        // This is the reverse of ContentHideEndListener: the view becomes visible before the first
        // frame, so it can be seen throughout.
        menu.contentCollapsed.setVisibility(View.VISIBLE);
    }
}
