/*
 * Feeds each new profile item list from the view model into the activity's adapter, and swaps null
 * for an empty list so the adapter is cleared instead of being handed null.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.contacts.profile.ProfileItem;

import java.util.ArrayList;
import java.util.List;

final class ContactListObserver implements Observer<List<ProfileItem>> {

    final ContactProfileActivity activity;

    ContactListObserver(ContactProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(@Nullable List<ProfileItem> contactItems) {
        if (contactItems == null) {
            contactItems = new ArrayList<>();
        }
        activity.adapter.setItems(contactItems);
    }
}
