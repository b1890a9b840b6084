/*
 * Completes CallInfoBox's slide-out. Whether the animation ends or is cancelled, the box is set to
 * GONE and the companion view's vertical translation is reset, so the companion settles back once
 * the box no longer takes up space.
 */
package com.meldalio.joyn.calls.history.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class HideAnimatorListener extends AnimatorListenerAdapter {

    final CallInfoBox owner;

    HideAnimatorListener(CallInfoBox view) {
        this.owner = view;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        owner.setVisibility(View.GONE);
        ViewUtils.resetTranslationY(owner.companionView);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        owner.setVisibility(View.GONE);
        ViewUtils.resetTranslationY(owner.companionView);
    }
}
