/*
 * Butter Knife binding that, after the parent bindings, looks up the required broadcast_methods
 * RadioGroup in the source view and assigns it to the activity; unbind clears that field before
 * delegating to the parent.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class NewBroadcastActivity_ViewBinding extends NewGroupChatContactListActivity_ViewBinding {
  private NewBroadcastActivity activity;

  @UiThread
  public NewBroadcastActivity_ViewBinding(NewBroadcastActivity activity, View source) {
    super(activity, source);

    this.activity = activity;

    activity.broadcastMethod = Utils.findRequiredViewAsType(source, R.id.broadcast_methods, "field 'broadcastMethod'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    NewBroadcastActivity target = this.activity;
    // A second unbind throws, because the first one nulls the activity reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.broadcastMethod = null;

    super.unbind();
  }
}
