/*
 * ButterKnife binding that fills a DialerAdapter.ViewHolder from an inflated row and clears it on
 * unbind. Phone number and phone type are required, so a row layout without them throws. Name and
 * photo are optional and stay null when absent, which lets the same holder class bind layouts that
 * lack them.
 */
package com.meldalio.joyn.calls.dialer.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;

public class DialerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DialerAdapter.ViewHolder target;

  @UiThread
  public DialerAdapter$ViewHolder_ViewBinding(DialerAdapter.ViewHolder target, View source) {
    this.target = target;

    // The optional lookups return null instead of throwing when the id is missing.
    target.contact = Utils.findOptionalViewAsType(source, R.id.dialer_contact_name, "field 'contact'", TextView.class);
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.dialer_contact_phone, "field 'phoneNumber'", TextView.class);
    target.phoneType = Utils.findRequiredViewAsType(source, R.id.dialer_contact_phone_type, "field 'phoneType'", TextView.class);
    target.photo = Utils.findOptionalViewAsType(source, R.id.dialer_contact_photo, "field 'photo'", ContactImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialerAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contact = null;
    target.phoneNumber = null;
    target.phoneType = null;
    target.photo = null;
  }
}
