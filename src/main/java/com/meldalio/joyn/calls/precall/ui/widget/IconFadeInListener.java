/*
 * When a row's expand icon animator ends, fades that row's icon in from transparent, finding it by
 * the "icon" tag that selectOptions sets.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class IconFadeInListener extends AnimatorListenerAdapter {
    final PreCallMenuView menuView;
    final View option;

    IconFadeInListener(PreCallMenuView menuView, View menuOption) {
        this.menuView = menuView;
        this.option = menuOption;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Alpha drops to 0 before the icon is made visible, so it never shows at full opacity
        // ahead of the fade.
        option.findViewWithTag("icon").setAlpha(0.0f);
        option.findViewWithTag("icon").setVisibility(View.VISIBLE);
        option.findViewWithTag("icon").animate().alpha(1.0f).start();
    }
}
