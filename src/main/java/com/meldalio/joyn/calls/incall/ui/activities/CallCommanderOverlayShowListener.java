/*
 * Manages the animation that shows the overlay. At start, it places the task's pending fragment,
 * if any, in the overlay container under the tag "overlay_dialog" and makes the overlay visible.
 * At end, it hides the main content and resets that content's horizontal offset.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.meldalio.joyn.R;
import timber.log.Timber;

final class CallCommanderOverlayShowListener extends AnimatorListenerAdapter {
  final CallCommanderActivity.OverlayShowTask host;

  CallCommanderOverlayShowListener(CallCommanderActivity.OverlayShowTask host) {
    this.host = host;
  }

  @Override
  public final void onAnimationCancel(Animator animation) {
    // A cancelled show hides the overlay again.
    host.activity.overlayContent.setVisibility(View.GONE);
    super.onAnimationCancel(animation);
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    host.activity.mainContent.setVisibility(View.GONE);
    host.activity.mainContent.setTranslationX(0.0f);
  }

  @Override
  public final void onAnimationStart(Animator animation) {
    if (host.pendingFragment != null) {
      Timber.d("Replace overlay fragment [class: %1$s]", host.pendingFragment.getClass());
      // The dialog fragment is embedded as an ordinary child view in the container, not shown in
      // its own dialog window.
      host.pendingFragment.setShowsDialog(false);
      FragmentTransaction ft = host.activity.getSupportFragmentManager().beginTransaction();
      ft.replace(R.id.call_commander_content_overlay_container, host.pendingFragment, "overlay_dialog");
      // The replace is committed even if the activity has already saved its state; such a commit
      // can be lost on restore.
      ft.commitAllowingStateLoss();
    }
    host.activity.overlayContent.setVisibility(View.VISIBLE);
  }
}
