/*
 * Callback on the collapse animation that FabMenuClickListener starts while the menu ignores
 * touches; when that animation ends, it passes the clicked view's id to the menu's listener.
 */
package com.meldalio.joyn.common.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class FabMenuDelayedClickListener extends AnimatorListenerAdapter {
    final FabMenuClickListener outer;
    final View view;

    FabMenuDelayedClickListener(FabMenuClickListener outer, View view) {
        this.outer = outer;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        outer.menu.notifyListener(view.getId());
    }
}
