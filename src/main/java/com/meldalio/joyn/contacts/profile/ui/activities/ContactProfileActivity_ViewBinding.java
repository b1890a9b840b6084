/*
 * Connects ContactProfileActivity's annotated fields and click methods to the views of a given
 * root: the constructor finds each view by id, stores it in the activity, and sets debouncing
 * click listeners that call onCallClick, onInviteButtonClick or onPreCallClick. The views with
 * listeners are also kept here, so that unbind can detach those listeners and null every field in
 * the activity. unbind may run only once.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;

public class ContactProfileActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind runs; its null state is how a second unbind call is detected.
   */
  private ContactProfileActivity target;

  /**
   * Only views that receive click listeners are kept, because unbind must remove those listeners;
   * the other views only need their activity fields cleared.
   */
  private View viewCallBtn;

  private View viewInviteButton;

  private View viewEncallStartCall;

  private View viewEncallPreCall;

  @UiThread
  public ContactProfileActivity_ViewBinding(final ContactProfileActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType fail with an exception when the id is missing
    // from the layout or the view has another type; the quoted text names the field or method for
    // that message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.permissionsInfo = Utils.findRequiredViewAsType(source, R.id.contact_profile_permissions, "field 'permissionsInfo'", PermissionsView.class);
    target.bottomActionsView = Utils.findRequiredViewAsType(source, R.id.contact_profile_actions, "field 'bottomActionsView'", ViewGroup.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.contact_profile_items_list, "field 'list'", RecyclerView.class);
    target.chatBtn = Utils.findRequiredView(source, R.id.contact_profile_action_chat, "field 'chatBtn'");
    target.videoBtn = Utils.findRequiredView(source, R.id.contact_profile_action_video, "field 'videoBtn'");
    target.callActionsContainer = Utils.findRequiredView(source, R.id.contact_profile_call_actions, "field 'callActionsContainer'");
    view = Utils.findRequiredView(source, R.id.contact_profile_call_actions_call, "field 'callBtn' and method 'onCallClick'");
    target.callBtn = view;
    viewCallBtn = view;
    // DebouncingOnClickListener drops further clicks until its re-enable post has run, so a quick
    // double tap does not start two calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallClick();
      }
    });
    target.encallOptions = Utils.findRequiredView(source, R.id.contact_profile_call_actions_encall_options, "field 'encallOptions'");
    target.contactInfoBackground = Utils.findRequiredViewAsType(source, R.id.contact_info_background, "field 'contactInfoBackground'", ImageView.class);
    target.profilePhoto = Utils.findRequiredViewAsType(source, R.id.contact_profile_photo, "field 'profilePhoto'", ContactImageView.class);
    target.displayNameView = Utils.findRequiredViewAsType(source, R.id.contact_profile_display_name, "field 'displayNameView'", TextView.class);
    target.lastActiveView = Utils.findRequiredViewAsType(source, R.id.contact_profile_last_active, "field 'lastActiveView'", TextView.class);
    target.textContainer = Utils.findRequiredView(source, R.id.contact_profile_text_container, "field 'textContainer'");
    view = Utils.findRequiredView(source, R.id.contact_profile_btn_invite_to_msg_plus, "field 'inviteButton' and method 'onInviteButtonClick'");
    target.inviteButton = view;
    viewInviteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteButtonClick();
      }
    });
    // This button has no activity field, only a click method, and it shares onCallClick with the
    // plain call button.
    view = Utils.findRequiredView(source, R.id.contact_profile_call_actions_encall_start_call, "method 'onCallClick'");
    viewEncallStartCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallClick();
      }
    });
    // The pre-call option routes to onPreCallClick, which sets up the call to use pre-call.
    view = Utils.findRequiredView(source, R.id.contact_profile_call_actions_encall_pre_call, "method 'onPreCallClick'");
    viewEncallPreCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreCallClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactProfileActivity target = this.target;
    // A second unbind throws instead of failing later on the already nulled listener views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.permissionsInfo = null;
    target.bottomActionsView = null;
    target.list = null;
    target.chatBtn = null;
    target.videoBtn = null;
    target.callActionsContainer = null;
    target.callBtn = null;
    target.encallOptions = null;
    target.contactInfoBackground = null;
    target.profilePhoto = null;
    target.displayNameView = null;
    target.lastActiveView = null;
    target.textContainer = null;
    target.inviteButton = null;

    // Listeners are removed before the references are dropped, so the view tree keeps no callbacks
    // into the activity.
    viewCallBtn.setOnClickListener(null);
    viewCallBtn = null;
    viewInviteButton.setOnClickListener(null);
    viewInviteButton = null;
    viewEncallStartCall.setOnClickListener(null);
    viewEncallStartCall = null;
    viewEncallPreCall.setOnClickListener(null);
    viewEncallPreCall = null;
  }
}
