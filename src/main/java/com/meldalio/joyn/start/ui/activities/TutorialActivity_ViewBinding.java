/*
 * Binds TutorialActivity's five view fields from the inflated layout and sets click listeners on
 * skip, done and next that forward to the activity's handlers. ButterKnife.bind in onCreate
 * creates it, and unbind in onDestroy clears the fields and the listeners again.
 */
package com.meldalio.joyn.start.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class TutorialActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind runs; null marks the bindings as cleared.
   */
  private TutorialActivity target;

  /**
   * Own references let unbind remove the click listeners after the activity's fields are set to
   * null.
   */
  private View skipView;

  private View doneView;

  private View nextView;

  @UiThread
  public TutorialActivity_ViewBinding(TutorialActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups fail when a view is absent; the quoted text names the field and method for
    // that failure message.
    target.pagerView = Utils.findRequiredViewAsType(source, R.id.tutorial_pager, "field 'pagerView'", ViewPager.class);
    target.pagerIndicatorContainer = Utils.findRequiredViewAsType(source, R.id.tutorial_pager_indicator_container, "field 'pagerIndicatorContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.tutorial_skip, "field 'skipView' and method 'skipTutorial'");
    target.skipView = view;
    skipView = view;
    view.setOnClickListener(new SkipClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.tutorial_done, "field 'doneView' and method 'doneTutorial'");
    target.doneView = view;
    doneView = view;
    view.setOnClickListener(new DoneClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.tutorial_next, "field 'nextView' and method 'nextPage'");
    target.nextView = view;
    nextView = view;
    view.setOnClickListener(new NextClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pagerView = null;
    target.pagerIndicatorContainer = null;
    target.skipView = null;
    target.doneView = null;
    target.nextView = null;

    // Removing the listeners drops the views' references to the listeners, which hold the
    // activity.
    skipView.setOnClickListener(null);
    skipView = null;
    doneView.setOnClickListener(null);
    doneView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
