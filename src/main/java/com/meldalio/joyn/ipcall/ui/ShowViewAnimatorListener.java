/*
 * Animator callback that makes the view it was given VISIBLE as the animation starts. The view is
 * therefore shown for every frame. It is paired with HideViewAnimatorListener, which sets GONE at
 * the end.
 */
package com.meldalio.joyn.ipcall.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class ShowViewAnimatorListener extends AnimatorListenerAdapter {
    final IpCallViewController controller;
    final View view;

    ShowViewAnimatorListener(IpCallViewController controller_, View view_) {
        controller = controller_;
        view = view_;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        ViewUtils.setVisibilityIfChanged(view, View.VISIBLE);
    }
}
