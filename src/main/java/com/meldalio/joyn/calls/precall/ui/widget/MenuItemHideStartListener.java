/*
 * When an item's hide animation starts, hides the item's child views, which are looked up by tag,
 * so the item can shrink.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class MenuItemHideStartListener extends AnimatorListenerAdapter {

    final PreCallMenuView menuView;
    final View            itemView;

    MenuItemHideStartListener(PreCallMenuView menuView, View itemView) {
        super();
        this.menuView = menuView;
        this.itemView = itemView;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // The icon is made INVISIBLE and keeps its space, while the spacer and the text are set to
        // GONE and drop out of the layout, so the item's content shrinks to the icon's width.
        itemView.findViewWithTag("icon").setVisibility(View.INVISIBLE);
        itemView.findViewWithTag("space").setVisibility(View.GONE);
        itemView.findViewWithTag("text").setVisibility(View.GONE);
    }
}
