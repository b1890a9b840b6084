/*
 * Dagger members injector for MessageInfoAdapter with one dependency. create() wraps the contacts
 * provider, and each injectMembers call reads one value from it into the adapter's contactManager
 * field.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MessageInfoAdapterMembersInjector implements MembersInjector<MessageInfoAdapter> {
    private final Provider<ContactsApi2> contactsProvider;

    private MessageInfoAdapterMembersInjector(Provider<ContactsApi2> contactsProvider) {
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    public static MembersInjector<MessageInfoAdapter> create(Provider<ContactsApi2> contactsProvider) {
        return new MessageInfoAdapterMembersInjector(contactsProvider);
    }

    @Override
    public final void injectMembers(MessageInfoAdapter instance) {
        // A null adapter throws before the provider is touched. The provider's own null check is
        // only an assert, so it runs only with assertions enabled.
        if (instance == null) {
            throw new java.lang.NullPointerException("Cannot inject members into a null reference");
        }
        instance.contactManager = contactsProvider.get();
    }
}
