/*
 * Manages the views around the animation that hides the overlay. The main content becomes visible
 * when the animation starts. When it ends, the overlay is hidden, its horizontal offset is reset,
 * the fragment tagged "overlay_dialog" is removed if present, and the activity's overlayDismissing
 * flag is set to false.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import timber.log.Timber;

final class CallCommanderOverlayHideListener extends AnimatorListenerAdapter {
  final CallCommanderActivity.OverlayHideTask host;
  CallCommanderOverlayHideListener(CallCommanderActivity.OverlayHideTask host) {
    this.host = host;
  }

  @Override
  public final void onAnimationCancel(Animator animation) {
    // On cancel the main content is hidden again. Android still calls onAnimationEnd after a
    // cancel, so the overlay cleanup below runs as well.
    host.activity.mainContent.setVisibility(View.GONE);
    super.onAnimationCancel(animation);
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    host.activity.overlayContent.setVisibility(View.GONE);
    host.activity.overlayContent.setTranslationX(0.0f);
    Fragment fragment = host.activity.getSupportFragmentManager().findFragmentByTag("overlay_dialog");
    if (fragment != null) {
      Timber.d("Remove overlay fragment [class: %1$s]", fragment.getClass());
      FragmentTransaction ft = host.activity.getSupportFragmentManager().beginTransaction();
      ft.remove(fragment);
      // Allowing state loss lets the removal go ahead even after the activity has saved its state.
      ft.commitAllowingStateLoss();
    }
    host.activity.overlayDismissing.set(false);
  }

  @Override
  public final void onAnimationStart(Animator animation) {
    host.activity.mainContent.setVisibility(View.VISIBLE);
  }
}
