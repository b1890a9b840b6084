/*
 * Opens the profile screen for a tapped contact row, passing the contact's primary number and the
 * row's photo view to startWithTransition.
 */
package com.meldalio.joyn.contacts.contactlist.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.meldalio.joyn.contacts.contactlist.ContactListItem;
import com.meldalio.joyn.contacts.contactlist.ui.adapters.ContactListAdapter;
import com.meldalio.joyn.contacts.profile.ui.activities.ContactProfileActivity;
import com.meldalio.rcslib.utils.ViewUtils;

final class ContactListItemClickListener implements AdapterView.OnItemClickListener {

    final ContactListFragment fragment;

    ContactListItemClickListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Positions count the header rows, and for those getItemAtPosition yields null, so taps on
        // headers do nothing.
        ContactListItem item = (ContactListItem) adapterView.getItemAtPosition(pos);
        if (item != null) {
            // The row view is fetched from the fragment's list by the same position and must carry
            // a ContactViewHolder as its tag, or the cast below fails.
            View container = ViewUtils.getListItemView(pos, fragment.list);
            // The row's tag carries its view holder. Its photo view goes to the profile screen
            // together with the contact's primary number.
            ContactListAdapter.ContactViewHolder holder = (ContactListAdapter.ContactViewHolder) container.getTag();
            ContactProfileActivity.startWithTransition(fragment.getActivity(), item.getContact().getPrimaryNumberString(), holder.photoView);
        }
    }
}
