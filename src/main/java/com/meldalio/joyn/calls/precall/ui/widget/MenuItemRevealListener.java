/*
 * When an item's animation ends, shows the item's icon, spacer and text again, fading in the icon
 * and the text.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class MenuItemRevealListener extends AnimatorListenerAdapter {

    final PreCallMenuView menuView;
    final View            itemView;

    MenuItemRevealListener(PreCallMenuView menuView, View itemView) {
        super();
        this.menuView = menuView;
        this.itemView = itemView;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Alpha is set to 0 before the view becomes VISIBLE so the icon does not flash at full
        // opacity; it then fades to 1 with the default animation duration.
        itemView.findViewWithTag("icon").setAlpha(0);
        itemView.findViewWithTag("icon").setVisibility(View.VISIBLE);
        itemView.findViewWithTag("icon").animate().alpha(1).start();

        // The spacer has no fade; it takes its space back at once, before the text fades in.
        itemView.findViewWithTag("space").setVisibility(View.VISIBLE);

        View v = itemView.findViewWithTag("text");
        v.setAlpha(0);
        v.setVisibility(View.VISIBLE);
        v.animate().alpha(1).start();
    }
}
