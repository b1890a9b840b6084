/*
 * Butter Knife binding that, after the parent bindings, assigns the send-method radio group and
 * the floating send button, and routes button clicks to onSendFabClick. unbind clears the fields
 * and the click listener before the parent unbind.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class SendToActivity_ViewBinding extends NewGroupChatContactListActivity_ViewBinding {
  private SendToActivity target;

  private View viewSendFab;

  @UiThread
  public SendToActivity_ViewBinding(final SendToActivity target, View source) {
    super(target, source);

    this.target = target;

    target.sendToMethod = Utils.findRequiredViewAsType(source, R.id.send_to_methods, "field 'sendToMethod'", RadioGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.send_fab, "field 'sendFab' and method 'onSendFabClick'");
    target.sendFab = Utils.castView(view, R.id.send_fab, "field 'sendFab'", FloatingActionButton.class);
    viewSendFab = view;
    // DebouncingOnClickListener ignores clicks that follow too quickly after a previous click, so
    // a rapid double tap does not start the chat twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendFabClick();
      }
    });
  }

  @Override
  public void unbind() {
    SendToActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sendToMethod = null;
    target.sendFab = null;

    // The click listener is removed so the view no longer calls into the activity after unbinding.
    viewSendFab.setOnClickListener(null);
    viewSendFab = null;

    super.unbind();
  }
}
