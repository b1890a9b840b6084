/*
 * Defers item selection until the collapse animation ends, then reports the clicked item's id to
 * the menu held by the wrapped click listener.
 */
package com.meldalio.joyn.common.ui.widget.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Item click animation listener
 */
final class ItemClickAnimationListener extends AnimatorListenerAdapter {
    final MenuItemClickListener clickListener;

    ItemClickAnimationListener(MenuItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        clickListener.menu.notifySelected(clickListener.item.getItemId());
    }
}
