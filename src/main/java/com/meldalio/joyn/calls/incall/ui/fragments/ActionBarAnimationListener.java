/*
 * Drives the closing of the marker info sheet. When the animation starts, the activity's action
 * bar is shown again. When it ends, the sheet is removed and the floating button fades back in.
 * This reverses what MarkerInfoAnimationListener does when the sheet opens.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;
import android.view.animation.Animation;

import com.meldalio.joyn.calls.incall.ui.activities.InCallMapActivity;

final class ActionBarAnimationListener implements Animation.AnimationListener {

    final SharedMapFragment fragment;

    final InCallMapActivity activity;

    ActionBarAnimationListener(SharedMapFragment sharedMapFragment, InCallMapActivity inCallMapActivity) {
        this.fragment = sharedMapFragment;
        this.activity = inCallMapActivity;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the sheet no longer takes up layout space.
        this.fragment.markerInfoSheet.setVisibility(View.GONE);
        this.fragment.fab.animate().alpha(1.0f);
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
        this.activity.showActionBar();
    }
}
