/*
 * Binds the fragment's listView field to the history_list view and fails if the view is missing or
 * of another type; unbind sets that field back to null. A second unbind throws
 * IllegalStateException because the target was already cleared.
 */
package com.meldalio.joyn.messaging.history.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.CustomListView;

public class MessagingThreadsFragment_ViewBinding implements Unbinder {
  private MessagingThreadsFragment target;

  @UiThread
  public MessagingThreadsFragment_ViewBinding(MessagingThreadsFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.history_list, "field 'listView'", CustomListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagingThreadsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
