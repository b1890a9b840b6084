/*
 * Dagger hands a LocationShareReceivedFragment to injectMembers, which sets its contacts field
 * from one provider, asked anew on each call.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector that fills the received location fragment's contacts field from its
 * provider.
 */
public final class LocationShareReceivedFragmentMembersInjector implements MembersInjector<LocationShareReceivedFragment> {
    private final Provider<ContactsApi2> contactsProvider;

    private LocationShareReceivedFragmentMembersInjector(Provider<ContactsApi2> contactsProvider) {
        // Checked only when the runtime has assertions enabled.
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    public static MembersInjector<LocationShareReceivedFragment> create(Provider<ContactsApi2> contactsProvider) {
        return new LocationShareReceivedFragmentMembersInjector(contactsProvider);
    }

    @Override
    public final void injectMembers(LocationShareReceivedFragment instance) {
        if (instance == null) {
            // A null target throws before the provider is asked.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.contacts = contactsProvider.get();
    }
}
