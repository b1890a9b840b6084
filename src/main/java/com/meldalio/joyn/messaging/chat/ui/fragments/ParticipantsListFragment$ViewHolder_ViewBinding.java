/*
 * Attaches the five row views of a participant list item to a ParticipantsListFragment.ViewHolder
 * and detaches them again. The constructor looks each view up by id and casts it to the field's
 * type; unbind nulls the same five fields, so both lists must be changed together when the row
 * layout changes.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.EmoticonTextView;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;

public class ParticipantsListFragment$ViewHolder_ViewBinding implements Unbinder {
  private ParticipantsListFragment.ViewHolder target;

  @UiThread
  public ParticipantsListFragment$ViewHolder_ViewBinding(ParticipantsListFragment.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws when the id is missing from the row or the view has a different type, and
    // the message names the field in quotes.
    target.photo = Utils.findRequiredViewAsType(source, R.id.group_chat_participant_list_item_photo, "field 'photo'", ContactImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.group_chat_participant_list_item_name, "field 'name'", EmoticonTextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.group_chat_participant_list_item_phone, "field 'number'", TextView.class);
    target.btnRemove = Utils.findRequiredViewAsType(source, R.id.group_chat_participant_list_item_remove, "field 'btnRemove'", ImageButton.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content_root, "field 'content'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ParticipantsListFragment.ViewHolder target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the holder's references to the row views.
    target.photo = null;
    target.name = null;
    target.number = null;
    target.btnRemove = null;
    target.content = null;
  }
}
