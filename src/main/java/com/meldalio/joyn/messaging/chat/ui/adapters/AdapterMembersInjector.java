/*
 * Fills the two injected fields of a ChatAdapter that already exists, as a Dagger MembersInjector.
 * create() keeps the two providers. Each injectMembers call reads one value from each provider and
 * writes it straight into the adapter's fields, so those fields must stay reachable from this
 * package.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import com.squareup.picasso.Picasso;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AdapterMembersInjector implements MembersInjector<ChatAdapter> {
    private final Provider<ContactsApi2> contactsProvider;
    private final Provider<Picasso> picassoProvider;

    private AdapterMembersInjector(
            Provider<Picasso> picassoProvider,
            Provider<ContactsApi2> contactsProvider) {
        // assert runs only when assertions are enabled. Without them a null provider is stored
        // here and fails later, inside injectMembers.
        assert picassoProvider != null;
        this.picassoProvider = picassoProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    /**
     * Argument order is Picasso first, then contacts; swapping them will not compile because the
     * generic types differ.
     */
    public static MembersInjector<ChatAdapter> create(
            Provider<Picasso> picassoProvider,
            Provider<ContactsApi2> contactsProvider) {
        return new AdapterMembersInjector(picassoProvider, contactsProvider);
    }

    @Override
    public final void injectMembers(ChatAdapter instance) {
        if (instance == null) {
            throw new java.lang.NullPointerException("Cannot inject members into a null reference");
        }
        instance.picasso = picassoProvider.get();
        instance.contactHelper = contactsProvider.get();
    }
}
