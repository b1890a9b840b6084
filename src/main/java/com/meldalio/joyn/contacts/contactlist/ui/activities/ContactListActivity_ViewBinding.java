/*
 * ButterKnife binding that looks up the activity's two @BindView fields in the given root view and
 * clears them again on unbind.
 */
package com.meldalio.joyn.contacts.contactlist.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;

public class ContactListActivity_ViewBinding implements Unbinder {
    private ContactListActivity target;

    @UiThread
    public ContactListActivity_ViewBinding(ContactListActivity target, View source) {
        this.target = target;

        // ButterKnife's findRequired helpers throw IllegalStateException naming the field when an
        // id is missing, so both views must exist in the bound layout.
        target.contentView = Utils.findRequiredView(source, R.id.contact_list_layout, "field 'contentView'");
        target.permissionsInfo = Utils.findRequiredViewAsType(source, R.id.contact_list_permissions, "field 'permissionsInfo'", PermissionsView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactListActivity target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contentView = null;
        target.permissionsInfo = null;
    }
}
