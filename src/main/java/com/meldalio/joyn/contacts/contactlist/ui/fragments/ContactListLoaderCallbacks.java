/*
 * Connects the fragment's contact loader to its adapter: the loader is built for the address book,
 * and each finished result replaces the adapter's contacts and refreshes the list's index.
 */
package com.meldalio.joyn.contacts.contactlist.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.meldalio.joyn.contacts.contactlist.ContactListItem;
import com.meldalio.joyn.contacts.contactlist.ContactListLoader;

import java.util.List;

final class ContactListLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<ContactListItem>> {

    final ContactListFragment fragment;

    ContactListLoaderCallbacks(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Loader<List<ContactListItem>> onCreateLoader(int id, Bundle args) {
        // The activity is the context; args are not read, and the fragment always passes null.
        return ContactListLoader.forAddressBook(fragment.getActivity());
    }

    @Override
    public final void onLoadFinished(Loader<List<ContactListItem>> loader, List<ContactListItem> data) {
        // Order matters: the data is set first, then notifyDataSetChanged redraws the rows, then
        // refreshIndexer rebuilds the index from what the adapter now holds.
        fragment.adapter.setAllContacts(data);
        fragment.adapter.notifyDataSetChanged();
        fragment.list.refreshIndexer();
    }

    @Override
    public final void onLoaderReset(Loader<List<ContactListItem>> loader) {
        // ignore;
    }
}
