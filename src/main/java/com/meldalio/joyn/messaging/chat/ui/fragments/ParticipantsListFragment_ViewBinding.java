/*
 * Attaches the participants RecyclerView to ParticipantsListFragment.list and detaches it again
 * when unbound.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class ParticipantsListFragment_ViewBinding implements Unbinder {
  private ParticipantsListFragment target;

  @UiThread
  public ParticipantsListFragment_ViewBinding(ParticipantsListFragment target, View source) {
    this.target = target;

    // Throws when the layout has no view with this id or the view is not a RecyclerView, naming
    // the field in the message.
    target.list = Utils.findRequiredViewAsType(source, R.id.participants_list, "field 'list'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ParticipantsListFragment target = this.target;
    // Only one unbind is allowed per binding; the first call clears target, so a second one
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
