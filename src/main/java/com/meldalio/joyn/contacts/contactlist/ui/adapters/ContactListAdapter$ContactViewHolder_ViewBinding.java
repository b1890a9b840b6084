/*
 * Fills the five view fields of a ContactListAdapter.ContactViewHolder from a row view, and clears
 * them again. The constructor looks up each child by id through ButterKnife's Utils, and checks
 * its type where one is given. If a required view is absent, the lookup fails with a message
 * naming the field. unbind can run only once per binding, because a second call finds target null
 * and throws.
 */
package com.meldalio.joyn.contacts.contactlist.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.EmoticonTextView;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;

public class ContactListAdapter$ContactViewHolder_ViewBinding implements Unbinder {
  private ContactListAdapter.ContactViewHolder target;

  @UiThread
  public ContactListAdapter$ContactViewHolder_ViewBinding(ContactListAdapter.ContactViewHolder target,
      View source) {
    this.target = target;

    target.nameView = Utils.findRequiredViewAsType(source, R.id.contact_list_item_name, "field 'nameView'", EmoticonTextView.class);
    target.phoneView = Utils.findRequiredViewAsType(source, R.id.contact_list_item_phone_number, "field 'phoneView'", TextView.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.contact_list_item_updating_indicator, "field 'indicator'", ImageView.class);
    target.photoView = Utils.findRequiredViewAsType(source, R.id.contact_list_item_photo, "field 'photoView'", ContactImageView.class);
    target.disableView = Utils.findRequiredView(source, R.id.contact_list_item_disable_view, "field 'disableView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactListAdapter.ContactViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields lets the holder be collected and sets up the
    // already-cleared check for any later call.
    this.target = null;

    target.nameView = null;
    target.phoneView = null;
    target.indicator = null;
    target.photoView = null;
    target.disableView = null;
  }
}
