/*
 * Forwards a debounced click on the tutorial's done view to TutorialActivity.doneTutorial, which
 * ends the tutorial with RESULT_OK after marking the tour as shown.
 */
package com.meldalio.joyn.start.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class DoneClickListener extends DebouncingOnClickListener {
  final TutorialActivity_ViewBinding binding;

  final TutorialActivity activity;

  DoneClickListener(TutorialActivity_ViewBinding binding, TutorialActivity target) {
    this.binding = binding;
    this.activity = target;
  }

  public final void doClick(View view) {
    activity.doneTutorial();
  }
}
