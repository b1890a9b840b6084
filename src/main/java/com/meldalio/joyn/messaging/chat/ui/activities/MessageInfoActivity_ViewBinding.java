/*
 * ButterKnife binding for MessageInfoActivity's list field. The constructor finds lv_content in
 * the source view as a required ListView and stores it in contents. unbind clears both that field
 * and the held target.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class MessageInfoActivity_ViewBinding implements Unbinder {
  private MessageInfoActivity target;

  @UiThread
  public MessageInfoActivity_ViewBinding(MessageInfoActivity target, View source) {
    this.target = target;

    target.contents = Utils.findRequiredViewAsType(source, R.id.lv_content, "field 'contents'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageInfoActivity target = this.target;
    // A second unbind throws, because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contents = null;
  }
}
