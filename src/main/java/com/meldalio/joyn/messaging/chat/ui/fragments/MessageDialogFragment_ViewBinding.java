/*
 * Looks up MessageDialogFragment's four TextViews by id and stores them in its fields, throwing
 * when any is missing or of the wrong type. No listeners are attached, so unbind only nulls the
 * fields. It works once, and a second call throws IllegalStateException.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class MessageDialogFragment_ViewBinding implements Unbinder {
  private MessageDialogFragment target;

  @UiThread
  public MessageDialogFragment_ViewBinding(MessageDialogFragment target, View source) {
    this.target = target;

    target.messageContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'messageContent'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.chat_item_timestamp_time, "field 'timestamp'", TextView.class);
    target.deliveryChannel = Utils.findRequiredViewAsType(source, R.id.chat_item_timestamp_delivery_channel, "field 'deliveryChannel'", TextView.class);
    target.state = Utils.findRequiredViewAsType(source, R.id.chat_item_timestamp_delivery_state_text, "field 'state'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The target is cleared first, so a repeated unbind fails at the null check above.
    this.target = null;

    target.timestamp = null;
    target.deliveryChannel = null;
    target.state = null;
    target.messageContent = null;
  }
}
