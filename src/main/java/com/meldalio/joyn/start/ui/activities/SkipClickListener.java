/*
 * Forwards a debounced click on the tutorial's skip view to TutorialActivity.skipTutorial, which
 * ends with RESULT_CANCELED yet still marks the tour as shown.
 */
package com.meldalio.joyn.start.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SkipClickListener extends DebouncingOnClickListener {
  final TutorialActivity_ViewBinding binding;

  final TutorialActivity activity;

  SkipClickListener(TutorialActivity_ViewBinding binding, TutorialActivity target) {
    this.binding = binding;
    this.activity = target;
  }

  public final void doClick(View view) {
    activity.skipTutorial();
  }
}
