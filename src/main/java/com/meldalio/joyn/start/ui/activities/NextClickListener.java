/*
 * Forwards a debounced click on the tutorial's next view to TutorialActivity.nextPage, which
 * smoothly scrolls the pager forward one page.
 */
package com.meldalio.joyn.start.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class NextClickListener extends DebouncingOnClickListener {
  final TutorialActivity_ViewBinding binding;

  final TutorialActivity activity;

  NextClickListener(TutorialActivity_ViewBinding binding, TutorialActivity target) {
    this.binding = binding;
    this.activity = target;
  }

  public final void doClick(View view) {
    activity.nextPage();
  }
}
