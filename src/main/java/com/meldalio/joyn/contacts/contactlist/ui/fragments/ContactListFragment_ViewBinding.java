/*
 * Binds ContactListFragment's list and permissionsInfo fields to views in the inflated layout and
 * sets them back to null on unbind.
 */
package com.meldalio.joyn.contacts.contactlist.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.list.indexed.IndexListView;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;

public class ContactListFragment_ViewBinding implements Unbinder {
  private ContactListFragment target;

  @UiThread
  public ContactListFragment_ViewBinding(ContactListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // string names the field in that error.
    target.list = Utils.findRequiredViewAsType(source, R.id.frag_contact_list_list_view, "field 'list'", IndexListView.class);
    target.permissionsInfo = Utils.findRequiredViewAsType(source, R.id.contact_list_permissions, "field 'permissionsInfo'", PermissionsView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactListFragment target = this.target;
    // Nulling target before the fields makes a second unbind throw instead of passing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.permissionsInfo = null;
  }
}
