/*
 * Animator listener that makes the given view visible as the show animation starts and, when asked
 * to expand, toggles it if it is a FloatingMenu.
 */
package com.meldalio.joyn.calls.incall.ui.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.meldalio.joyn.common.ui.widget.floating.FloatingMenu;
import com.meldalio.rcslib.utils.ViewUtils;

final class ShowAnimatorListener extends AnimatorListenerAdapter {

    final View view;
    final boolean expandMenu;
    final InCallOverlay overlay;

    ShowAnimatorListener(InCallOverlay overlay, View view, boolean expandMenu) {
        this.overlay = overlay;
        this.view = view;
        this.expandMenu = expandMenu;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // Visibility is set at the start so the animation plays on a visible view instead of the
        // view appearing only at the end.
        ViewUtils.setVisibilityIfChanged(view, View.VISIBLE);
        if (expandMenu && view instanceof FloatingMenu) {
            ((FloatingMenu)view).toggle();
        }
    }
}
